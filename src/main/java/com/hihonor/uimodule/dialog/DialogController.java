package com.hihonor.uimodule.dialog;

/**
 * 弹框控制器
 *
 */
public abstract class DialogController {
    /**
     * 用于展示Dialog
     */
    public abstract void show();

    /**
     * 用于关闭Dialog
     */
    public abstract void dismiss();

    /**
     * 判断Dialog是否正在显示
     *
     * @return 如果Dialog正在显示则返回true，否则返回false
     */
    public abstract boolean isShowing();

    /**
     * 设置Dialog能否被用户取消
     *
     * @param isCancelable 能否被用户取消
     */
    public abstract void setCancelable(boolean isCancelable);

    /**
     * 设置Dialog能否被用户在点击Dialog外部取消
     *
     * @param bool 能否被用户在点击Dialog外部取消
     */
    public abstract void setCanceledOnTouchOutside(boolean bool);

    /**
     * 设置Dialog右按钮是否可点击
     *
     * @param isEnable Dialog右按钮是否可点击
     */
    public abstract void setPositiveButtonEnabled(boolean isEnable);

    /**
     * 设置Dialog的提示信息内容
     *
     * @param message 提示信息内容
     */
    public abstract void setMessage(CharSequence message);

    /**
     * 通过资源ID设置需要显示的标题
     *
     * @param resId 资源ID
     */
    public abstract void setTitleResId(int resId);

    /**
     * 设置Dialog为私有窗口
     */
    public abstract void setPrivateWindow();

    /**
     * 设置Dialog的类型
     *
     * @param type Dialog的类型
     */
    public abstract void setType(int type);

    /**
     * 设置Dialog的标题
     *
     * @param title 标题内容
     */
    public abstract void setTitle(CharSequence title);

    /**
     * 取消弹框的显示
     */
    public abstract void cancel();
}
