/*
 * Wraps an AlertDialog that may be absent. Each public method checks it for null and then does
 * nothing, returns false or returns null. DialogBuilder subclasses hold a platform builder and a
 * DialogConfig: applyConfig pushes the config values through the abstract setters, create builds a
 * fresh wrapper with a new dialog, and show creates one and displays it. Platform callbacks are
 * turned into listener calls that receive the wrapper instead of the DialogInterface. show may be
 * called from any thread, because off the main thread it posts the display to the main thread.
 */
package com.hihonor.uimodule.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * 1.提供了设置弹框属性的方法，目前支持设置弹框类型，是否可取消等功能
 * 2.提供了设值弹框标题、内容、监听等方法，弹框的各个操作（点击事件、处理事件）通过监听方式扩展实现
 *
 */
public class DialogWrapper {
    // Constants
    private static final String WINDOW_CLASS_NAME = "android.view.Window";
    /**
     * Passed unchanged to Window.addPrivateFlags in setPrivateWindow.
     */
    private static final int FLAG_PRIVATE_WINDOW = 524288;

    /**
     * 对话框对象
     */
    private AlertDialog dialog;

    /**
     * 空的对话框构造
     */
    public DialogWrapper() {
        dialog = null;
    }

    /**
     * 用于初始化对话
     *
     * @param dialog AlertDialog对象
     */
    public DialogWrapper(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The listener gets this wrapper, not the platform DialogInterface. A null listener is
     * ignored.
     */
    private void dispatchDismiss(DismissListener dismissListener, DialogInterface dialogInterface) {
        if (dismissListener != null) {
            dismissListener.onDismiss(DialogWrapper.this);
        }
    }

    /**
     * Unlike the dismiss path, this passes the platform DialogInterface straight through.
     */
    private static void dispatchShow(DialogInterface.OnShowListener showListener, DialogInterface dialogInterface) {
        if (showListener != null) {
            showListener.onShow(dialogInterface);
        }
    }

    /**
     * Runs from the task that show posts, and reads the dialog field when that task runs, not when
     * it was posted.
     */
    private void showDialog() {
        dialog.show();
    }

    /**
     * 取消了对话框
     */
    public void cancel() {
        // Only a dialog that is showing is cancelled. Cancelling also dismisses it, so both the
        // cancel and the dismiss listeners fire.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Use DialogWrapper to replace Use this method is deprecated
     * Sure that the dialog is dismissed
     */
    @Deprecated
    public void dismiss() {
        // Sure that the dialog is dismissed
        if (dialog != null) {
            // Unlike cancel, this does not check isShowing first.
            dialog.dismiss();
        }
    }

    /**
     * 查找标识为id的dialog中的视图，如果视图不存在，则返回空
     */
    @Nullable
    public <T extends View> T findViewById(int id) {
        if (dialog == null) {
            return null;
        }
        // Returns null when there is no dialog or no view with this id.
        return dialog.findViewById(id);
    }

    /**
     * 返回指定DialogWrapper的AlertDialog实例
     */
    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * DialogWrapper本身在其生命周期中是否显示
     */
    @Deprecated
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * DialogWrapper is a system alert dialog
     *
     * @return true is system alert dialog false is not system alert dialog
     */
    public boolean isSystemAlertDialog() {
        if (dialog == null) {
            LogUtil.logWarn("HnUpdateUi", "isSystemAlertDialog: mDialog is null");
            return false;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            LogUtil.logWarn("HnUpdateUi", "isSystemAlertDialog: window is null");
            return false;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            LogUtil.logWarn("HnUpdateUi", "isSystemAlertDialog: layoutParams is null");
            return false;
        }

        // True only for the overlay window type, which is the type setSystemAlertType sets. Every
        // missing step above returns false with a warning.
        int type = layoutParams.type;
        LogUtil.logDebug("HnUpdateUi", "isSystemAlertDialog: type = " + type);
        return type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /**
     * 设置标题
     *
     * @param title 标题内容
     */
    public void setWindowTitle(String title) {
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            return;
        }

        // Changes the title on the attributes object that the window returned.
        layoutParams.setTitle(title);
    }

    /**
     * 设置按钮是否可用
     */
    public void setPositiveButtonEnabled(boolean enable) {
        if (dialog != null) {
            // AlertDialog creates its buttons only when the dialog is created, so call this after
            // show.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
        }
    }

    /**
     * 设置可取消性
     * 您可以在AlertDialog类中添加设置对话框是否可以取消的功能
     */
    public void setCancelable(boolean bool) {
        if (dialog != null) {
            dialog.setCancelable(bool);
        }
    }

    /**
     * 设置弹框是否可以点击外部取消
     */
    public void setCanceledOnTouchOutside(boolean bool) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(bool);
        }
    }

    /**
     * 设置对话框AlertDialog
     */
    public void setDialog(AlertDialog dialog, View viewLabel) {
        // Replaces the wrapped dialog; create uses this to attach the dialog built from its
        // builder.
        this.dialog = dialog;
    }

    /**
     * 将消息弹框的message参数作为字符串设置信息
     */
    public void setMessage(CharSequence message) {
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    /**
     * set on dismiss listener
     */
    public void setOnDismissListener(final DismissListener listener) {
        if (dialog != null) {
            // A dialog keeps one dismiss listener, so this replaces any dismiss listener that
            // DialogBuilder set before create.
            dialog.setOnDismissListener(dialogInterface -> dispatchDismiss(listener, dialogInterface));
        }
    }

    /**
     * set on show listener
     */
    public void setOnShowListener(final DialogInterface.OnShowListener listener) {
        if (dialog != null) {
            // Likewise replaces any show listener already on the dialog.
            dialog.setOnShowListener(dialogInterface -> dispatchShow(listener, dialogInterface));
        }
    }

    /**
     * privateDialog
     */
    public void setPrivateWindow() {
        if (dialog == null) {
            LogUtil.logInfo("HnUpdateUi", "OucDialog setPrivateWindow mDialog is null");
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            LogUtil.logInfo("HnUpdateUi", "OucDialog setPrivateWindow window is null");
            return;
        }

        try {
            // The method is found by reflection at run time. If it is missing, not accessible or
            // throws, the error is logged and the window keeps its flags.
            Class<?> clazz = Class.forName(WINDOW_CLASS_NAME);
            Method testMethod = clazz.getDeclaredMethod("addPrivateFlags", int.class);
            testMethod.invoke(window, FLAG_PRIVATE_WINDOW);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException
                 | IllegalArgumentException | ClassNotFoundException e) {
            LogUtil.logError("HnUpdateUi", "OucDialog setPrivateWindow exception: " + e.getMessage());
        } catch (Exception e) {
            LogUtil.logError("HnUpdateUi", "OucDialog setPrivateWindow exception");
        }
    }

    /**
     * set system alert window type
     */
    public void setSystemAlertType() {
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        // The overlay type needs the overlay permission and must be set before the window is
        // added, that is, before show.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    /**
     * 弹窗显示实现
     */
    public void show() {
        if (dialog == null) {
            return;
        }
        // On the main thread the dialog shows at once. From any other thread the display is
        // posted, so this returns before the dialog appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dialog.show();
        } else {
            ThreadPoolManager.getInstance().postToMain(() -> DialogWrapper.this.showDialog());
        }
    }

    /**
     * gets the showwrapper's Builder
     */
    public abstract static class DialogBuilder {

        /**
         * the builder of wrapper
         */
        protected AlertDialog.Builder builder = null;

        /**
         * the wrapper
         */
        protected DialogWrapper wrapper = null;

        /**
         * the DialogConfig
         */
        protected DialogConfig config = null;

        /**
         * Passes the builder's wrapper field as it is when the callback runs; create is what
         * assigns that field.
         */
        private void dispatchCancel(CancelListener cancelListener, DialogInterface dialogInterface) {
            if (cancelListener != null) {
                cancelListener.onCancel(wrapper);
            }
        }

        private void dispatchDismiss(DismissListener dismissListener, DialogInterface dialogInterface) {
            if (dismissListener != null) {
                dismissListener.onDismiss(wrapper);
            }
        }

        /**
         * Subclasses map each value onto the platform builder and return a builder for chaining.
         * The apply methods feed config values into them.
         */
        public abstract DialogBuilder setCancelable(boolean bool);

        public abstract DialogBuilder setSubtitle(String subtitle);

        public abstract DialogBuilder setPositiveButton(String positiveText, ButtonClickListener buttonClickListener);

        public abstract DialogBuilder setNeutralButton(String neutralText, ButtonClickListener buttonClickListener);

        public abstract DialogBuilder setNegativeButton(String negativeText, ButtonClickListener buttonClickListener);

        public abstract DialogBuilder setTitle(String title);

        public abstract DialogBuilder setContentView(View contentView);

        /**
         * 创建新弹窗
         */
        public DialogWrapper create() {
            // Each call makes a new wrapper and, if a builder exists, a new dialog. With no
            // builder the wrapper is empty and its show does nothing.
            wrapper = new DialogWrapper();
            if (builder != null) {
                wrapper.setDialog(builder.create(), null);
            }
            return wrapper;
        }

        /**
         * gets dialog ContentView
         */
        public Optional<View> getContentView() {
            // Empty when there is no config or the config has no content view.
            if (config == null) {
                return Optional.empty();
            }
            return Optional.ofNullable(config.getContentView());
        }

        /**
         * applies Config
         */
        protected void applyConfig() {
            // Fixed order: title, subtitle, content view, then the negative, neutral and positive
            // buttons, all with null listeners. To handle clicks, call the applyXButton method
            // again with a listener. With a null config every step leaves the builder as it is.
            applyTitle();
            applySubtitle();
            applyContentView();
            applyNegativeButton(null);
            applyNeutralButton(null);
            applyPositiveButton(null);
        }

        /**
         * applies Subtitle
         */
        protected DialogBuilder applySubtitle() {
            if (config == null) {
                return this;
            }
            return setSubtitle(config.getSubtitle());
        }

        /**
         * applies PositiveButton
         */
        public DialogBuilder applyPositiveButton(ButtonClickListener buttonClickListener) {
            if (config == null) {
                return this;
            }
            return setPositiveButton(config.getPositiveText(), buttonClickListener);
        }

        /**
         * applies NeutralButton
         */
        public DialogBuilder applyNeutralButton(ButtonClickListener buttonClickListener) {
            if (config == null) {
                return this;
            }
            return setNeutralButton(config.getNeutralText(), buttonClickListener);
        }

        /**
         * set on cancel listener
         */
        public DialogBuilder setOnCancelListener(final CancelListener cancelListener) {
            if (builder != null) {
                // Set on the builder, so it reaches only dialogs that create builds after this
                // call.
                builder.setOnCancelListener(
                        dialogInterface -> DialogBuilder.this.dispatchCancel(cancelListener, dialogInterface));
            }
            return this;
        }

        /**
         * set on dismiss listener
         */
        public DialogBuilder setOnDismissListener(final DismissListener dismissListener) {
            if (builder != null) {
                builder.setOnDismissListener(
                        dialogInterface -> DialogBuilder.this.dispatchDismiss(dismissListener, dialogInterface));
            }
            return this;
        }

        /**
         * applies NegativeButton
         */
        public DialogBuilder applyNegativeButton(ButtonClickListener buttonClickListener) {
            if (config == null) {
                return this;
            }
            return setNegativeButton(config.getNegativeText(), buttonClickListener);
        }

        /**
         * applies Title
         */
        protected DialogBuilder applyTitle() {
            if (config == null) {
                return this;
            }
            return setTitle(config.getTitle());
        }

        /**
         * applies ContentView
         */
        protected DialogBuilder applyContentView() {
            if (config == null) {
                return this;
            }
            return setContentView(config.getContentView());
        }

        /**
         * 弹窗显示实现
         */
        public DialogWrapper show() {
            // Replaces the wrapper field. When called off the main thread, the returned wrapper
            // may not be showing yet.
            wrapper = create();
            wrapper.show();
            return wrapper;
        }
    }

    /**
     * gets config provider
     */
    public interface ConfigProvider {

        /**
         * get the dialog config
         */
        DialogConfig getConfig(int dialogType);
    }

    /**
     * 按钮点击事件监听
     */
    public interface ButtonClickListener {

        /**
         * 按钮点击事件
         *
         * @param wrapper 弹框包装类
         * @param type    按钮的类型，正按钮、中间按钮和反按钮
         */
        void onClick(DialogWrapper wrapper, int type);
    }

    /**
     * set cancel listener
     */
    public interface CancelListener {

        /**
         * cancel listener
         */
        void onCancel(DialogWrapper wrapper);
    }

    /**
     * set dismiss listener
     */
    public interface DismissListener {

        /**
         * set dismiss listener
         */
        void onDismiss(DialogWrapper wrapper);
    }
}
