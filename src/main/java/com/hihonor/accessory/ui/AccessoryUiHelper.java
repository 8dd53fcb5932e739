/*
 * Builds the accessory update screens and picks which update flow to show for a device. Status
 * codes go through mapCaseCode, which folds many raw codes into a few groups. handleUi,
 * handleUiToast and isStatusAllowed then decide whether to open the detail screen, show a dialog
 * or show a toast. The changelog path starts at setFeatureLists: it inflates one
 * patch_package_view per version list, and each view is filled in by startFadeAnimation,
 * bindVersionInfo, setDetailText and setFeatures. Device images come from setAccessoryImage, which
 * chooses an icon from the category and, for true-wireless devices, from the Bluetooth model
 * string read by getBluetoothModel.
 */
package com.hihonor.accessory.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.activity.ActivityTracker;
import ouc.update.UpdateServiceHelper;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.accessory.install.bean.AccessoryCategory;
import com.hihonor.accessory.ui.dialog.DialogManager;
import com.hihonor.accessory.ui.mvp.view.activity.DetailVersionActivity;
import com.hihonor.accessory.ui.mvp.view.activity.ThemedBaseActivity;
import com.hihonor.accessory.util.AccessoryUtils;
import com.hihonor.android.bluetooth.BluetoothDeviceEx;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.uimodule.utils.ToastHelper;
import com.hihonor.android.tallavex.deviceicon.DeviceIconLoader;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.android.tallavex.ui.widget.ExpandableLayout;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.CotaUiHelper;
import com.hihonor.android.tallavex.util.IntentExtras;
import com.hihonor.android.tallavex.util.ThemeColorUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.changelog.Feature;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.ouc.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.LinkTextView;

import java.util.List;
import java.util.Optional;

/**
 * 外设主界面UI辅助工具类
 * 提供外设主页面相关的UI更新和工具方法
 *
 */
public class AccessoryUiHelper {
    /** 日志标签 */
    private static final String TAG = "ACC_OUC";

    /** 设备信息类型常量 */
    private static final int DEVICE_INFO_TYPE = 19;

    /** 设备型号：使用耳塞图标 */
    private static final String MODEL_CODE_EARPLUG = "16643";

    /** 设备型号：使用耳塞图标 */
    private static final String MODEL_CODE_EARPLUG_ALT = "32770";

    /** 设备型号：使用lron图标 */
    private static final String MODEL_CODE_LRON = "32769";

    /** 设备型号：使用耳机图标 */
    private static final String MODEL_CODE_EARPHONE = "13568";

    /**
     * 私有构造器，防止实例化
     */
    private AccessoryUiHelper() {
    }

    /**
     * 获取Bluetooth型号
     *
     * @param address
     *     蓝牙设备地址
     * @return 蓝牙型号，如果获取失败则返回空字符串
     */
    private static String getBluetoothModel(String address) {
        // The system Bluetooth service is taken from the application context, so the lookup does
        // not depend on any activity being alive.
        BluetoothManager bluetoothManager =
            (BluetoothManager) UpdateServiceHelper.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // A device without Bluetooth has no adapter. The empty string returned here falls through
        // to the default earphone icon in setAccessoryImage.
        if (bluetoothAdapter == null) {
            OucLog.error(TAG, "adapter null");
            return "";
        }
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which the
            // catch below turns into an empty model. A well-formed but unknown address still
            // yields a device object.
            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
            if (bluetoothDevice == null) {
                OucLog.error(TAG, "getRemoteDevice is null");
                return "";
            }
            // Queries extra device info of type DEVICE_INFO_TYPE. The result is compared against
            // the MODEL_CODE_* strings, so it must come back as a plain numeric string for one of
            // those icons to match.
            return BluetoothDeviceEx.getDeviceInfo(bluetoothDevice, DEVICE_INFO_TYPE);
        } catch (IllegalArgumentException illegalArgumentException) {
            OucLog.error(TAG, "address is not a valid bluetooth address.");
            return "";
        }
    }

    /**
     * 从Intent中获取设备地址
     *
     * @param intent
     *     Intent对象（不能为null）
     * @return 设备地址，永远不会为null（如果Intent中没有地址或地址无效，返回空字符串）
     */
    public static String getAddressFromIntent(@NonNull Intent intent) {
        // A missing extra becomes "", which then fails or passes isValidName like any other value.
        String address =
            IntentExtras.getStringExtraWithDefault(intent, AccessoryUiConstants.EXTRA_ADDRESS, "");
        // Any address rejected by AccessoryUtils.isValidName is replaced by "", so callers only
        // need to check for empty, never for null or malformed text.
        return AccessoryUtils.isValidName(address) ? address : "";
    }

    /**
     * 从Intent中获取来源Activity
     *
     * @param intent
     *     Intent对象（不能为null）
     * @return 来源类名，如果Intent中没有来源返回空字符串
     */
    public static String getFromActivitySource(@NonNull Intent intent) {
        // Returns "" when the extra is absent, so a caller can compare it with a class name
        // without a null check.
        return IntentExtras.getStringExtraWithDefault(intent, AccessoryUiConstants.EXTRA_FROM_ACTIVITY_SOURCE,
            "");
    }

    /**
     * 从Intent中获取来源标识
     *
     * @param intent
     *     Intent对象（不能为null）
     * @return 来源标识，默认值为1
     */
    public static int getSourceFromIntent(@NonNull Intent intent) {
        // The default is COUNT_THREE - COUNT_THREE + 1, which works out to 3 - 3 + 1 = 1. An
        // intent without a "source" int therefore reports source 1.
        return IntentExtras.getIntExtraSafe(intent, AccessoryUiConstants.EXTRA_SOURCE,
            AccessoryUiConstants.COUNT_THREE - AccessoryUiConstants.COUNT_THREE + 1);
    }

    /**
     * 跳转到系统蓝牙设置页面
     *
     * @param context
     *     上下文对象（不能为null）
     */
    public static void openBluetoothSettings(@NonNull Context context) {
        // Opens the system Bluetooth settings page through ActivityLauncher.startActivitySafely.
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(context, intent);
        // After launching settings, every activity tracked by ActivityTracker is finished, so the
        // accessory UI does not stay behind the settings page.
        ActivityTracker.getInstance().finishActivities();
    }

    /**
     * 设置补丁详情文本
     *
     * @param context
     *     上下文
     * @param patchDetail
     *     补丁包视图
     * @param columnType
     *     序号，大于0时显示带序号的标题
     */
    private static void setDetailText(Context context, View patchDetail, int columnType) {
        // Sets the header of one changelog block from its position in the list.
        final HwTextView detailHwTextView = patchDetail.findViewById(R.id.patch_detail_text);
        detailHwTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // The right-hand side is COUNT_THREE - COUNT_THREE, which is 0. Index 0, the newest
        // package, gets the generic "more details" header. Index 2, for example, gets
        // update_package_log formatted with 2.
        if (columnType > AccessoryUiConstants.COUNT_THREE - AccessoryUiConstants.COUNT_THREE) {
            detailHwTextView.setText(
                context.getResources().getString(R.string.update_package_log, columnType));
        } else {
            detailHwTextView.setText(R.string.Emotion_firmware_detail_more);
        }
    }

    /**
     * 设置版本信息（版本名称和版本大小）
     *
     * @param activity
     *     详情界面
     * @param patchDetail
     *     补丁包视图
     * @param changeLogDetail
     *     更新包信息
     */
    private static void bindVersionInfo(Activity activity, final View patchDetail, ChangeLogDetail changeLogDetail) {
        // Both views must exist in patch_package_view. A null changeLogDetail leaves them with
        // their layout defaults.
        final HwTextView nameHwTextView = (HwTextView) patchDetail.findViewById(R.id.changelog_version_name);
        final HwTextView sizeHwTextView = (HwTextView) patchDetail.findViewById(R.id.changelog_version_size);
        if (changeLogDetail != null) {
            String versionName = changeLogDetail.getVersionName();
            String versionSize = changeLogDetail.getVersionSize();
            nameHwTextView.setText(versionName);
            sizeHwTextView.setText(versionSize);
            // An empty name or size hides only its own text view. Visibility is never set back to
            // VISIBLE here, which works because each call binds a freshly inflated view.
            if (TextUtils.isEmpty(versionName)) {
                nameHwTextView.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(versionSize)) {
                sizeHwTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 判断顶层Activity是否不为DetailVersionActivity和MainActivity
     *
     * @return 如果当前顶层应用不是DetailVersionActivity和MainActivity，则返回true
     */
    public static boolean isOtherActivityOnTop() {
        // Returns true only when neither the version detail screen nor the main entrance screen is
        // on top. It also returns true when some unrelated activity is on top.
        return !ActivityTracker.getInstance().isTopActivity(DetailVersionActivity.class.getName())
            && !ActivityTracker.getInstance().isTopActivity(MainEntranceActivity.class.getName());
    }

    /**
     * 判断是否为准备状态
     * 准备状态：映射后的状态码为303
     *
     * @param caseCode
     *     状态码
     * @return 如果是准备状态返回true
     */
    public static boolean isPrepareStatus(int caseCode) {
        // The raw code is mapped first, so any code in the 90/100/120/130/150 group counts as
        // preparing. For example, 120 maps to 303 and returns true. A raw 303 is not in any group,
        // so it is kept as is and also returns true.
        caseCode = mapCaseCode(caseCode);
        OucLog.info(TAG, "isPrepareStatus caseCode=" + caseCode);
        return caseCode == 303;
    }

    /**
     * 展示UI
     *
     * @param caseCode
     *     获取安装包状态
     * @param address
     *     设备地址
     * @param context
     *     上下文
     */
    public static void handleUi(int caseCode, final String address, final Context context) {
        // A dialog is shown only when the top activity matches this device address and is not
        // already DetailVersionActivity. Otherwise the status is only logged.
        ActivityTracker activityTracker = ActivityTracker.getInstance();
        if (activityTracker.isTopNameMatch(address) && !activityTracker.isTopActivity(DetailVersionActivity.class.getName())) {
            OucLog.info(TAG, "handleUi, Other Activity is top");
            // Posting to the main looper lets handleUi be called from any thread. The activity
            // start and the dialog both happen on the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> showUpdateDialog(context, address, caseCode));
        } else {
            OucLog.info(TAG, "handleUi, do nothing  status = " + caseCode);
        }
    }

    /**
     * 展示更新弹窗
     * @param context 上下文
     * @param address 设备地址
     * @param caseCode 状态码
     */
    private static void showUpdateDialog(Context context, String address, int caseCode) {
        // The detail screen is always opened before the status check. A preparing status therefore
        // still brings the user to the details, just without a dialog.
        startDetailActivity(context, DetailVersionActivity.class, address);
        // 准备状态只打开详情界面，不弹框
        if (isPrepareStatus(caseCode)) {
            return;
        }
        // The dialog is fetched per address and receives the raw, unmapped caseCode.
        DialogManager.getAccessoryDialog(address).showDialog(caseCode);
    }

    /**
     * 设置Feature模块
     * @param context 上下文
     * @param patchDetail 补丁详情视图(不能为null)
     * @param featureModules 功能模块列表
     * @param isAppropriate 为true时跳过类型为end的模块
     */
    private static void setFeatures(Context context, View patchDetail, List<FeatureModule> featureModules, boolean isAppropriate) {
        // Forced expansion is set even when the list is null or empty. In that case the layout
        // keeps whatever children it was inflated with.
        ExpandableLayout featureLayout = (ExpandableLayout) patchDetail.findViewById(R.id.featureLayout);
        // 是否强制展开
        featureLayout.setForcedExpand(true);
        // Existing children are removed only when there is at least one module to add.
        if (featureModules != null && featureModules.size() > AccessoryUiConstants.ZERO_INT) {
            featureLayout.removeAllViews();
            int size = featureModules.size();
            for (int j = AccessoryUiConstants.ZERO_INT; j < size; ++j) {
                FeatureModule featureModule = featureModules.get(j);
                // Null entries are skipped, but j still counts them. The index passed on to
                // addFeatureModule is the position in the original list.
                if (featureModule == null) {
                    OucLog.info(TAG, "setFeature featureModule is null, continue");
                    continue;
                }
                // With isAppropriate false every module is added. With it true, only modules whose
                // type is exactly "end" are dropped. A module with a null type is kept, because
                // "end".equals(null) is false.
                if (!isAppropriate || !"end".equals(featureModule.getFeatureModuleType())) {
                    // Only the module at index 0 sets the layout's first text. If that module is
                    // null or skipped, no first text is set.
                    addFeatureModule(context, featureLayout, featureModule, j);
                }
            }
        }
    }

    /**
     * 适配图片在不同屏幕显示大小比例
     * @param activity  当前Activity(不能为null)
     * @param imageView 需要调整大小的ImageView(不能为null)
     */
    public static void adjustImageSize(@NonNull ThemedBaseActivity activity, @NonNull HwImageView imageView) {
        // 比例因子，用于调整图标大小
        float scaleFactor = CommonUtils.getScaleFactor(activity);
        // 主页面背景图片宽度
        float mainBackgroundWidth = activity.getResources().getDimension(R.dimen.above_background_image_size_main);
        // 完整背景图片宽度
        float mainWidth = activity.getResources().getDimension(R.dimen.above_background_image_size);
        // 包装高度（文字布局宽度 × 比例因子）
        float height = activity.getResources().getDimension(R.dimen.accessory_device_log_layout_width) * scaleFactor;
        // 包装宽度（文字布局宽度 × 比例因子）
        float width = activity.getResources().getDimension(R.dimen.accessory_device_log_layout_width) * scaleFactor;
        // 图片缩放比例
        float imageScale = AccessoryUiConstants.ALPHA_FULL;
        // Phones keep the scale at 1.0. Tablets shrink the image by the ratio of the main
        // background width to the full background width. For example, 200px and 400px give a scale
        // of 0.5.
        if (activity.isUseTabletLayout()) {
            imageScale = mainBackgroundWidth / mainWidth;
        }
        // The view must already have layout params, which is normally true once it is in a layout.
        // Height and width use the same dimension, so the result is always square.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The int cast truncates toward zero. For example, 96.6px becomes 96.
        params.height = (int) (height * imageScale);
        params.width = (int) (width * imageScale);
        imageView.setLayoutParams(params);
    }

    /**
     * 添加功能模块视图
     *
     * @param scrollLinearLayout 滚动布局容器，用于添加模块视图
     * @param featureModule 功能模块数据对象
     * @param j 当前模块索引，用于区分首次绑定
     */
    private static void addFeatureModule(Context context, ExpandableLayout scrollLinearLayout,
        FeatureModule featureModule, int j) {
        // Each module adds up to two views to the container: an optional title, then one text view
        // holding all of its features.
        final HwTextView title = new HwTextView(context);
        title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // The text size and padding values come from ThemeColorUtils using numeric ids, and are
        // returned as pixels, so COMPLEX_UNIT_PX is used.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeColorUtils.getTextSizePx(context, 33620196));
        // 向上间隔
        title.setPadding(AccessoryUiConstants.ZERO_INT,
            ThemeColorUtils.getTextSizePx(context, 33620316), AccessoryUiConstants.ZERO_INT,
            AccessoryUiConstants.ZERO_INT);
        title.setTextColor(ThemeColorUtils.resolveTextColor(context, android.R.attr.textColorPrimary));
        final String headTxt = featureModule.getModule();
        // A module with an empty name adds no title view, only the feature text.
        if (!TextUtils.isEmpty(headTxt)) {
            OucLog.debug(TAG, "feature module is not empty :" + headTxt);
            title.setText(headTxt);
            CommonUtils.applyTitleStyle(title);
            scrollLinearLayout.addView(title);
        } else {
            OucLog.debug(TAG, "feature module is empty");
        }
        // The capacity of 0 is only the starting capacity. The buffer still grows as features are
        // appended.
        final StringBuffer sbAll = new StringBuffer(AccessoryUiConstants.ZERO_INT);
        final LinkTextView featureAllText = new LinkTextView(context);
        // 向上间隔
        int textTopPadding = ThemeColorUtils.getTextSizePx(context, 33620185);
        featureAllText.setPadding(AccessoryUiConstants.ZERO_INT, textTopPadding, AccessoryUiConstants.ZERO_INT,
            AccessoryUiConstants.ZERO_INT);
        featureAllText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // getFeatureList is iterated directly, so a module must return a non-null list here.
        List<Feature> featureList = featureModule.getFeatureList();
        for (Feature feature : featureList) {
            if (feature != null) {
                // Feature contents are joined with no separator. Any line breaks or bullets must
                // already be in each content string or be added by setPointTextStyle.
                sbAll.append(feature.getContent());
            }
        }
        featureAllText.setText(sbAll.toString());
        // Styling is applied after setText and receives the same top padding that was set above.
        CotaUiHelper.setPointTextStyle(context, featureAllText, textTopPadding);
        scrollLinearLayout.addView(featureAllText);
        if (j == 0) {
            // The first module's combined text is passed to the ExpandableLayout as its first
            // text.
            scrollLinearLayout.setFirstText(sbAll.toString());
        }
    }

    /**
     * 添加无功能列表视图
     *
     * @param linearLayout 主布局容器，用于添加详情视图
     */
    private static void addNoneFeatureView(Activity activity, LinearLayout linearLayout, final ChangeLogDetail changeLogDetail) {
        // Clears the container, so this view becomes the only child.
        linearLayout.removeAllViews();
        final View patchDetail = activity.getLayoutInflater().inflate(R.layout.patch_package_view, null);
        // Version name and size are still shown when there is no feature list.
        bindVersionInfo(activity, patchDetail, changeLogDetail);
        final HwTextView detailHwTextView = (HwTextView) patchDetail.findViewById(R.id.patch_detail_text);
        detailHwTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        CommonUtils.applyTitleStyle(detailHwTextView);
        detailHwTextView.setTypeface(Typeface.create(activity.getResources().getString(R.string.magic_text_font_family_medium), Typeface.NORMAL));
        detailHwTextView.setText(R.string.Emotion_firmware_detail_more);
        final HwTextView noFeatureText = new HwTextView(activity);
        noFeatureText
            .setPadding(AccessoryUiConstants.ZERO_INT, ThemeColorUtils.getTextSizePx(activity, 33620316),
                AccessoryUiConstants.ZERO_INT, AccessoryUiConstants.ZERO_INT);
        noFeatureText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        noFeatureText.setTextColor(ThemeColorUtils.resolveTextColor(activity, android.R.attr.textColorSecondary));
        noFeatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeColorUtils.getTextSizePx(activity, 33620201));
        noFeatureText.setTypeface(Typeface.create(activity.getResources().getString(R.string.magic_text_font_family_regular), Typeface.NORMAL));
        // The "no info" text is set in a Runnable posted to the view's own queue. It therefore
        // appears only after the view has been attached and the queue has run, not during this
        // call.
        noFeatureText.post(new Runnable() {
            @Override
            public void run() {
                noFeatureText.setText(activity.getResources().getString(R.string.Emotion_30_no_info_now));
            }
        });
        final ExpandableLayout featureLayout = (ExpandableLayout) patchDetail.findViewById(R.id.featureLayout);
        featureLayout.addView(noFeatureText);
        // The feature area is made not clickable, so the placeholder text cannot be toggled the
        // way a real feature list can.
        featureLayout.setClickable(false);
        // The view is inserted at index 0. Since the container was just cleared, it ends up as the
        // only child.
        linearLayout.addView(patchDetail, AccessoryUiConstants.ZERO_INT);
        OucLog.debug(TAG, "setNoneFeature");
    }

    /**
     * 设置Feature模块
     *
     * @param activity  当前Activity(不能为null)
     * @param linearLayout 主布局容器(不能为null)
     * @param featureLists 功能模块列表的列表
     * @param isAppropriate 为true时跳过类型为end的模块
     */
    public static void setFeatureLists(@NonNull Activity activity,
                                       @NonNull LinearLayout linearLayout,
                                       List<List<FeatureModule>> featureLists,
                                       boolean isAppropriate,
                                       final ChangeLogDetail changeLogDetail) {
        // The container is always rebuilt from scratch, so calling this again with new data
        // replaces the old blocks instead of adding to them.
        linearLayout.removeAllViews();
        // Both null and empty take the placeholder path. For example, new ArrayList<>() shows the
        // same "no info" view as null.
        if (featureLists == null || featureLists.size() == AccessoryUiConstants.ZERO_INT) {
            OucLog.debug(TAG, "featureLists is null");
            addNoneFeatureView(activity, linearLayout, changeLogDetail);
            return;
        }
        int size = featureLists.size();
        OucLog.debug(TAG, "featureLists size is " + size);

        for (int i = AccessoryUiConstants.ZERO_INT; i < size; ++i) {
            // Blocks are appended in list order, and i is used both as the header number and for
            // the spacing rule.
            addFeatureListView(activity, linearLayout, featureLists.get(i), i, changeLogDetail, isAppropriate);
        }
    }

    /**
     * 设置设备图片显示
     *
     * @param context
     *     Context
     * @param bodyImage
     *     设备图片
     * @param category
     *     设备类型
     * @param address
     *     设备地址，用于获取设备信息
     */
    public static void setAccessoryImage(@NonNull Context context, @NonNull HwImageView bodyImage,
                                         String category, String address) {
        OucLog.debug(TAG, "image category = " + category);
        Drawable drawable;
        // A non-empty category selects an accessory icon. An empty or null category means the
        // phone itself is shown, with an icon chosen from the device form factor.
        if (!TextUtils.isEmpty(category)) {
            // Category names are compared case-insensitively, so "PEN" and "pen" both match the
            // pen type.
            if (category.equalsIgnoreCase(AccessoryCategory.EXTERNAL_DEVICE_TYPE_PEN.getTypeName())) {
                drawable = context.getDrawable(R.drawable.icsvg_public_pencil);
            } else if (category.equalsIgnoreCase(AccessoryCategory.EXTERNAL_DEVICE_TYPE_TRUEWIRELESS.getTypeName())) {
                // Optional turns a possible null model into "". A switch on a null String throws
                // NullPointerException.
                String bluetoothModel = Optional.ofNullable(getBluetoothModel(address)).orElse("");
                OucLog.debug(TAG, "bluetoothModel = " + bluetoothModel);
                // For example, "16643" or "32770" selects the earplug icon and "32769" selects the
                // lron icon. "13568", "" and any other value fall to the earphone icon.
                switch (bluetoothModel) {
                    case MODEL_CODE_EARPLUG:
                    case MODEL_CODE_EARPLUG_ALT:
                        drawable = context.getDrawable(R.drawable.icsvg_public_earplug);
                        break;
                    case MODEL_CODE_LRON:
                        drawable = context.getDrawable(R.drawable.icsvg_public_lron_regular);
                        break;
                    case MODEL_CODE_EARPHONE:
                    default:
                        drawable = context.getDrawable(R.drawable.icsvg_public_earphone);
                        break;
                }
            } else if (AccessoryUtils.isKeyboardCategory(category)) {
                drawable = context.getDrawable(R.drawable.icsvg_public_keyboard);
            } else {
                drawable = context.getDrawable(R.drawable.accessory_default);
            }
        } else {
            // The foldable check comes before the pad check, so a device that reports both gets a
            // foldable icon.
            if (SystemInfoUtils.isFoldablePhone()) {
                if (SystemInfoUtils.isVerticalInwardFoldDevice()) {
                    drawable = context.getDrawable(R.drawable.icsvg_public_outside_screen);
                } else {
                    drawable = context.getDrawable(R.drawable.icsvg_public_foldablescreen);
                }
            } else if (SystemInfoUtils.isPadDevice()) {
                drawable = context.getDrawable(R.drawable.icsvg_public_pad);
            } else {
                drawable = context.getDrawable(R.drawable.icsvg_public_phone);
            }
        }
        // Every icon is tinted with the secondary theme color using SRC_ATOP, which keeps the
        // icon's shape and replaces its colors.
        PorterDuffColorFilter tintFilter = new PorterDuffColorFilter(context.getColor(R.color.magic_color_secondary),
            PorterDuff.Mode.SRC_ATOP);
        // getDrawable can return null for a missing resource. In that case no tint is applied, and
        // setImageDrawable(null) clears the image.
        if (drawable != null) {
            // mutate() gives this drawable its own state, so the color filter does not change
            // other drawables loaded from the same resource.
            drawable.mutate().setColorFilter(tintFilter);
        }
        bodyImage.setImageDrawable(drawable);
    }

    /**
     * 加载并显示设备图标
     *
     * @param context
     *     上下文
     * @param imageView
     *     图标显示视图
     * @param productId
     *     产品ID
     * @param deviceName
     *     设备名称
     */
    public static void loadDeviceIcon(@NonNull Context context, @NonNull HwImageView imageView, String productId,
                                      String deviceName) {
        // A new loader is created on every call. The loader uses the product id and device name to
        // show the image.
        DeviceIconLoader iconLoader = new DeviceIconLoader(productId, imageView, deviceName);
        iconLoader.showImage();
    }

    /**
     * 添加更新包视图
     *
     * @param linearLayout 详情界面
     * @param featureModules 功能模块列表
     * @param j 当前Changelog版本的顺序
     * @param changeLogDetail 更新包信息
     * @param isAppropriate 为true时跳过类型为end的模块
     */
    private static void addFeatureListView(Activity activity, LinearLayout linearLayout,
        final List<FeatureModule> featureModules, int j,
        final ChangeLogDetail changeLogDetail, boolean isAppropriate) {
        // Each version gets its own inflated block. The order of the steps below only matters for
        // which views they touch, since each step sets different views.
        final View patchDetail = activity.getLayoutInflater().inflate(R.layout.patch_package_view, null);
        final HwTextView newHwTextView = (HwTextView) patchDetail.findViewById(R.id.tv_top_new);
        // startFadeAnimation reads changeLogDetail.getNewFlag() directly, so this path needs a
        // non-null changeLogDetail, unlike bindVersionInfo.
        startFadeAnimation(changeLogDetail, newHwTextView);
        bindVersionInfo(activity, patchDetail, changeLogDetail);
        setDetailText(activity, patchDetail, j);
        setFeatures(activity, patchDetail, featureModules, isAppropriate);

        // 第3条开始上面加间隔
        int padding = j > 1
            ? ThemeColorUtils.getTextSizePx(activity, 33620314) : AccessoryUiConstants.ZERO_INT;
        // For example, indices 0 and 1 get no top padding, while index 2 and later get the themed
        // spacing.
        patchDetail.setPadding(AccessoryUiConstants.ZERO_INT, padding,
            AccessoryUiConstants.ZERO_INT, AccessoryUiConstants.ZERO_INT);
        // Appending at getChildCount() keeps the blocks in the same order as featureLists.
        linearLayout.addView(patchDetail, linearLayout.getChildCount());
    }

    /**
     * 开始渐变动画
     *
     * @param changeLogDetail 更新包信息
     * @param newHwTextView new标记文本视图
     */
    private static void startFadeAnimation(final ChangeLogDetail changeLogDetail, final HwTextView newHwTextView) {
        Animation animation;
        // A new flag of exactly "0" fades the "new" badge in from 0 to 1 over 500 ms and leaves it
        // visible. Any other value, including null, fades it out from 1 to 0.
        if ("0".equals(changeLogDetail.getNewFlag())) {
            newHwTextView.setVisibility(View.VISIBLE);
            // The badge is made visible before the fade-in starts, so the animation has something
            // to show.
            animation = new AlphaAnimation(0.0f, AccessoryUiConstants.ALPHA_FULL);
            animation.setDuration(AccessoryUiConstants.ANIM_DURATION_MS);
        } else {
            animation = new AlphaAnimation(AccessoryUiConstants.ALPHA_FULL, 0.0f);
            animation.setDuration(AccessoryUiConstants.ANIM_DURATION_MS);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is read again when the animation ends. Only the fade-out path hides the
                // badge, with GONE, so it takes no layout space after the fade.
                if (!"0".equals(changeLogDetail.getNewFlag())) {
                    newHwTextView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        newHwTextView.startAnimation(animation);
    }

    /**
     * 启动详情Activity
     *
     * @param context 上下文(不能为null)
     * @param cls 目标Activity类(不能为null)
     * @param address 设备地址(传递给目标Activity的Intent)
     */
    public static void startDetailActivity(@NonNull Context context, @NonNull Class<?> cls, @NonNull String address) {
        Intent intent = new Intent(context, cls);
        // With SINGLE_TOP, if the detail activity is already on top it receives the new intent
        // instead of a second copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The address is stored under EXTRA_ADDRESS, the same key getAddressFromIntent reads.
        intent.putExtra(AccessoryUiConstants.EXTRA_ADDRESS, address);
        ActivityLauncher.startActivitySafely(context, intent);
    }

    /**
     * 根据caseCode处理UI显示（Toast提示）
     *
     * @param caseCode
     *     获取安装包状态
     * @param address
     *     设备地址
     */
    public static void handleUiToast(int caseCode, final String address) {
        // Only status 175 shows a toast, and only when the top activity matches this address.
        // Every other code does nothing.
        switch (caseCode) {
            case 175:
                if (ActivityTracker.getInstance().isTopActivity(address)) {
                    OucLog.info(TAG, "handleUiToast = ");
                    // The application context is used for the toast, so it does not depend on any
                    // activity being alive.
                    ToastHelper.showResToast(TallaVexApplication.getInstance(),
                        R.string.accessory_rich_equipment_installing_or_wait_restart, Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }

    /**
     * case code映射：限制error code输出范围，兼容status code
     * @param caseCode 错误码
     * @return 映射后的错误码
     */
    public static int mapCaseCode(int caseCode) {
        // Codes outside the three groups are returned unchanged. For example, 175 stays 175 and
        // 999 stays 999.
        int mapCaseId = caseCode;
        switch (caseCode) {
            case 70:
            case 110:
            case 140:
            case 170:
                // 70, 110, 140 and 170 all become 302.
                mapCaseId = 302;
                break;
            case 90:
            case 100:
            case 120:
            case 130:
            case 150:
                // 90, 100, 120, 130 and 150 become 303, the preparing status checked by
                // isPrepareStatus.
                mapCaseId = 303;
                break;
            case 200:
            case 210:
            case 220:
            case 240:
            case 250:
            case 260:
            case 270:
            case 280:
            case 290:
            case 300:
            case 310:
            case 320:
                // The twelve codes from 200 to 320, except 230, become 301.
                mapCaseId = 301;
                break;
            default:
                // 未匹配的case code保持原值
                break;
        }
        return mapCaseId;
    }

    /**
     * 判断状态是否允许UI显示
     * @param caseCode 状态码
     * @return 如果允许UI显示返回true
     */
    public static boolean isStatusAllowed(int caseCode) {
        // This works on raw codes, not mapped ones. For example, 220 is blocked here even though
        // mapCaseCode groups it with 301.
        switch (caseCode) {
            case 70:
            case 110:
            case 140:
            case 170:
            case 175:
            case 190:
            case 220:
            case 230:
            case 300:
            case 310:
                // Blocks ten codes: 70, 110, 140, 170, 175, 190, 220, 230, 300 and 310.
                return false;
            default:
                // Every other code, including the mapped values 301, 302 and 303 if passed in
                // directly, is allowed.
                return true;
        }
    }
}
