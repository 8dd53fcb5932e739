/*
 * Shows an accessory's device picture in an HwImageView, choosing between a cloud-hosted picture
 * and a built-in drawable picked by category and model. showImage looks up the controller's model
 * and sub-model key in Accessory3dManager. With a picture name it loads that picture through
 * Glide. Without one it shows the built-in drawable and, when the key's last recorded request is
 * more than a day old and the network is up, fetches the cloud picture list on a thread pool. The
 * fetch result is handled on the main thread, which either shows the picture and drops the key's
 * saved request time or saves the current time to hold off the next fetch. Failures are reported
 * through the controller under code 1105.
 */
package com.hihonor.android.tallavex.deviceicon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.model.report.OperationReport;
import com.hihonor.accessory.model.report.ReportManager;
import com.hihonor.accessory.util.AccessoryUtils;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.grs.GrsUrlManager;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import annotation.EffectTypes;

public class DeviceIconLoader {
    private static final String TAG = "ACC_OUC";

    private static final String SP_FILE_KEY_ACCESSORY_3D = "accessory_3d_image";

    private static final String SP_KEY_REQUEST_TIME = "_requestTime";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; isRequestTimeExpired compares the elapsed time
     * against it.
     */
    private static final int DEFAULT_REQUEST_TIME_INTV = 1000 * 60 * 60 * 24;

    /**
     * Looked up once by deviceCode in the constructor and null when no controller is registered
     * for it; showImage returns early in that case, so the helpers it reaches can use the field
     * directly.
     */
    private AccessoryUpdateManager baseManager;

    private HwImageView imageView;

    /**
     * Opened lazily, in the private file accessory_3d_image, by whichever request-time helper runs
     * first.
     */
    private SharedPreferences sharedPrefs;

    private String deviceCode;

    private String imageTag;

    /**
     * Bound to the main looper so results of the background fetch are handled on the UI thread,
     * where Glide is driven into the view.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * deviceCode serves both as the MAC passed to ControllerRegistry and as the device code in
     * show-image reports.
     */
    public DeviceIconLoader(String deviceCode, HwImageView imageView, String imageTag) {
        this.baseManager = ControllerRegistry.obtainControllerByMac(deviceCode);
        this.deviceCode = deviceCode;
        this.imageView = imageView;
        this.imageTag = imageTag;
    }

    /**
     * Three outcomes: with no controller nothing happens; with a stored picture name the remote
     * picture is loaded; otherwise the built-in drawable is shown and a cloud fetch may start.
     */
    public void showImage() {
        if (baseManager == null) {
            OucLog.debug(TAG, "showImage baseManager is null");
            return;
        }

        String baseConfigKey = buildKey(baseManager.getUpdateTag(), baseManager.getSubModelId());
        if (hasCachedImage(baseConfigKey)) {
            OucLog.debug(TAG, "runMainThreadShowImage has3dPicId is true");
            showCachedImage();
            return;
        }

        // The built-in image stays until scheduleCloudCheck finds a picture name after a fetch.
        showPlaceholder();

        if (isRequestTimeExpired() && AccessoryUtils.isNetworkAvailable(TallaVexApplication.getInstance())) {
            OucLog.debug(TAG, "runMainThreadShowImage loadCloudXmlAndShowImage");
            requestCloudXml(baseManager);
        }
    }

    /**
     * A key with no saved time reads as 0, so the current clock minus 0 exceeds a day and the
     * first fetch for a key passes the time check.
     */
    private long getRequestTime(String key) {
        String spKeyRequestTime = key + SP_KEY_REQUEST_TIME;
        if (sharedPrefs == null) {
            sharedPrefs = TallaVexApplication.getInstance().getSharedPreferences(SP_FILE_KEY_ACCESSORY_3D,
                    Context.MODE_PRIVATE);
        }
        long requestTime = sharedPrefs.getLong(spKeyRequestTime, 0);
        return requestTime;
    }

    private void removeRequestTime(String key) {
        String spKeyRequestTime = key + SP_KEY_REQUEST_TIME;
        OucLog.debug(TAG, " removeNon3dPicRequestTime key: " + spKeyRequestTime);

        if (sharedPrefs == null) {
            sharedPrefs = TallaVexApplication.getInstance().getSharedPreferences(SP_FILE_KEY_ACCESSORY_3D,
                    Context.MODE_PRIVATE);
        }
        // commit writes synchronously on the calling thread, which here is the main thread via
        // scheduleCloudCheck.
        sharedPrefs.edit().remove(spKeyRequestTime).commit();
    }

    private void saveRequestTime(String key, long requestTime) {
        String spKeyRequestTime = key + SP_KEY_REQUEST_TIME;
        OucLog.debug(TAG, "saveSpPicNullDevice key :" + spKeyRequestTime);
        if (sharedPrefs == null) {
            sharedPrefs = TallaVexApplication.getInstance().getSharedPreferences(SP_FILE_KEY_ACCESSORY_3D,
                    Context.MODE_PRIVATE);
        }
        sharedPrefs.edit().putLong(spKeyRequestTime, requestTime).commit();
    }

    /**
     * In the callback, code 1 counts as success and schedules the main-thread check, codes 2 and 3
     * report 110502 and 110503, and any other code reports 110501. Every result is then reported
     * as an accessory3dXmlRequest operation whose success flag is code == 1. The manager parameter
     * feeds only that report; errors go through the baseManager field.
     */
    private void requestCloudXml(AccessoryUpdateManager manager) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Accessory3dManager.getInstance().fetchPicList(new Accessory3dCallback() {
                    @Override
                    public void onResult(int code, String describe) {
                        OucLog.info(TAG, "loadCloudXmlAndShowImage code :" + code + ", describe" + describe);
                        switch (code) {
                            case 1:
                                scheduleCloudCheck();
                                break;
                            case 2:
                                reportCloudError("110502", describe);
                                break;
                            case 3:
                                reportCloudError("110503", describe);
                                break;
                            default:
                                reportCloudError("110501", describe);
                                break;
                        }
                        OperationReport.reportOperation("accessory3dXmlRequest",
                                manager.getAccessoryInfo(), code == 1);
                    }
                });
            }
        });
    }

    private boolean isRequestTimeExpired() {
        long keyRequestTime = getRequestTime(buildKey(baseManager.getUpdateTag(), baseManager.getSubModelId()));
        // Math.abs also treats a saved time more than a day in the future as expired. Example:
        // saved at T and checked at T plus one hour gives 3,600,000, not above 86,400,000, so no
        // fetch starts.
        return Math.abs(System.currentTimeMillis() - keyRequestTime) > DEFAULT_REQUEST_TIME_INTV;
    }

    /**
     * Saving the time only when no picture was found limits repeated empty fetches to one a day.
     * Removing it once a picture exists lets a later miss fetch at once.
     */
    private void scheduleCloudCheck() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String key = buildKey(baseManager.getUpdateTag(), baseManager.getSubModelId());
                if (hasCachedImage(key)) {
                    showCachedImage();
                    removeRequestTime(key);
                } else {
                    // 没有3D图片配置，记录本次请求时间
                    saveRequestTime(key, System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * An empty or null picture name means no picture is configured for the key.
     */
    private boolean hasCachedImage(String key) {
        String picName = Accessory3dManager.getInstance().getPicName(key);
        return !TextUtils.isEmpty(picName);
    }

    /**
     * Recomputes the key from the controller instead of taking it from the caller. Both listener
     * methods return false, so Glide still sets the bitmap or the error drawable itself.
     */
    private void showCachedImage() {
        if (imageView == null || baseManager == null) {
            return;
        }
        String modelId = baseManager.getUpdateTag();
        String subModelId = baseManager.getSubModelId();
        String key = buildKey(modelId, subModelId);
        String picName = Accessory3dManager.getInstance().getPicName(key);
        String urlImage = buildImageUrl(picName);
        OucLog.debug(TAG, "loadImageConfigSuccess urlImage :" + urlImage);
        RequestOptions requestOptions = buildRequestOptions(baseManager.getCategory(), baseManager.getUpdateTag());

        Glide.with(TallaVexApplication.getInstance())
                .asBitmap()
                .load(urlImage)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable @EffectTypes GlideException e, Object model,
                            Target<Bitmap> target, boolean isFirstResource) {
                        OucLog.error(TAG, picName + " load fail");
                        OperationReport.reportOperation("accessory3dPicRequest",
                                baseManager.getAccessoryInfo(), false);
                        reportCloudError("110505", picName + " image load fail");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                            DataSource dataSource, boolean isFirstResource) {
                        OucLog.debug(TAG, picName + " onResourceReady dataSource=" + dataSource);
                        // Only a bitmap that came from the network counts as a successful picture
                        // request; memory or disk cache hits still report the shown name below.
                        if (dataSource == DataSource.REMOTE) {
                            OperationReport.reportOperation("accessory3dPicRequest",
                                    baseManager.getAccessoryInfo(), true);
                        }
                        ReportManager.getInstance().reportShowImageName(deviceCode, picName, imageTag);
                        return false;
                    }
                })
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Loads an empty model so the view ends up with the category drawable that buildRequestOptions
     * sets as placeholder and error. It then reports that built-in image's name as shown.
     */
    private void showPlaceholder() {
        if (baseManager == null || imageView == null) {
            return;
        }
        RequestOptions requestOptions = buildRequestOptions(baseManager.getCategory(), baseManager.getUpdateTag());
        Glide.with(TallaVexApplication.getInstance())
                .asBitmap()
                .load("")
                .apply(requestOptions)
                .into(imageView);
        reportImageLoad(deviceCode, imageTag);
    }

    /**
     * Examples: ("M1", "S2") gives "M1_S2", ("M1", null) gives "M1_", and an empty model gives an
     * empty key whatever the sub-model.
     */
    private String buildKey(String modelId, String subModelId) {
        if (TextUtils.isEmpty(modelId)) {
            return "";
        }
        if (TextUtils.isEmpty(subModelId)) {
            return modelId + "_";
        }
        return modelId + "_" + subModelId;
    }

    private void reportCloudError(String errorCode, String describe) {
        if (baseManager != null) {
            baseManager.reportError("1105", errorCode, describe);
        }
    }

    private void reportImageLoad(String deviceCode, String imageTag) {
        if (baseManager != null) {
            String picName = Device2dImageEnum.getImageName(baseManager.getCategory(), baseManager.getUpdateTag());
            ReportManager.getInstance().reportShowImageName(deviceCode, picName, imageTag);
        }
    }

    /**
     * Example: picName a.png gives the GRS device image base URL followed by
     * /UXDModelLibrary/HONOR/a.png; an empty name gives an empty URL.
     */
    private String buildImageUrl(String picName) {
        if (TextUtils.isEmpty(picName)) {
            OucLog.info(TAG, "device icon configure getImageUrl is empty");
            return "";
        }
        String url = GrsUrlManager.getInstance().getUrls().getDeviceImageUrl() + "/UXDModelLibrary/HONOR/" + picName;
        OucLog.debug(TAG, "device icon configure getImageUrl " + url);
        return url;
    }

    /**
     * The same drawable serves as the placeholder while loading and as the error image.
     */
    private RequestOptions buildRequestOptions(String category, String modelId) {
        int imageDrawable = Device2dImageEnum.getImageDrawableId(category, modelId);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(imageDrawable).error(imageDrawable);
        return requestOptions;
    }
}
