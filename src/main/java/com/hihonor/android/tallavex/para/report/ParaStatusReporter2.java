package com.hihonor.android.tallavex.para.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.para.register.ParaRegisterInfo;
import com.hihonor.android.tallavex.para.register.ParaRegisterManager;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that keep every parameter's status in one JSON string: one key per item id plus
 * ALL_PARA_STATUS_KEY, which lists the ids joined by commas.
 */
public class ParaStatusReporter2 {
    /**
     * 默认的状态值
     */
    public static final String DEFAULT_STATUS = "0";
    /**
     * 保存全量状态信息的key
     */
    private static final String ALL_PARA_STATUS_KEY = "allParaStatusInfo";
    /**
     * 保存全量状态信息的分隔符
     */
    private static final String SEPARATOR = ",";

    /**
     * Private constructor, since the class has only static members.
     */
    private ParaStatusReporter2() {
    }

    /**
     * 根据状态信息拼接字符串
     *
     * @param statusMap 状态信息
     * @return 拼接后的一个带分隔符的字符串
     */
    public static String buildAllParaStatusInfo(HashMap<String, String> statusMap) {
        // An empty map leaves this empty, so callers get "" rather than a JSON object with no list
        // key.
        String paraStatus = "";
        try {
            JSONObject jsonObject = new JSONObject();
            StringBuilder paraNames = new StringBuilder();
            for (Map.Entry<String, String> para : statusMap.entrySet()) {
                String itemId = para.getKey();
                String status = para.getValue();
                // 每个元素前都加分隔符，最后去掉第一个分隔符
                paraNames.append(SEPARATOR).append(itemId);
                // Item ids must not contain the separator or equal ALL_PARA_STATUS_KEY, or the
                // list written below can no longer be split back into the same keys.
                jsonObject.put(itemId, status);
            }
            // Runs only when at least one id was appended, so the substring call below always has
            // a leading separator to drop.
            if (!TextUtils.isEmpty(paraNames)) {
                // For ids "a" and "b" the builder holds ",a,b" and substring(1) stores "a,b".
                jsonObject.put(ALL_PARA_STATUS_KEY, paraNames.substring(1));
                paraStatus = jsonObject.toString();
            }
        } catch (JSONException e) {
            OucLog.warn("PARA_OUC", "getAllParaStatusInfo->error");
        } catch (Exception e) {
            OucLog.warn("PARA_OUC", "getAllParaStatusInfo->Exception");
        }
        OucLog.info("PARA_OUC", "getAllParaStatusInfo :" + paraStatus);
        return paraStatus;
    }

    /**
     * 获取当前网络类型对应的状态码
     *
     * @param context 上下文
     * @return 网络状态码，获取不到网络服务时返回null
     */
    @Nullable
    public static String getNetworkType(@NonNull Context context) {
        // getSystemService can return null, so that case returns null before any network query.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            OucLog.error("PARA_OUC", "couldn't get connectivity manager");
            return null;
        }
        // With no active network, networkInfo is null, both type checks fail, and the method
        // reports OTHER_NETWORK instead of null.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            OucLog.debug("PARA_OUC", "using mobile network");
            return ReportStatusCode.MOBILE_NETWORK;
        }
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            OucLog.debug("PARA_OUC", "using wifi network");
            // A speed level of 1 maps to the fast wifi code; any other value, including failure to
            // read it, maps to the normal code.
            return CommonUtils.getWifiSpeedLevel(context) == 1
                    ? ReportStatusCode.WIFI_NETWORK_FAST : ReportStatusCode.WIFI_NETWORK_NORMAL;
        }
        OucLog.debug("PARA_OUC", "using other network");
        return ReportStatusCode.OTHER_NETWORK;
    }

    /**
     * 将所有已注册的参数状态初始化
     *
     * @return 拼接后的全量状态信息
     */
    public static String paraStatusInitialize() {
        // Every registered id starts at INITIAL_STATUS, whatever status was stored before.
        HashMap<String, ParaRegisterInfo> registerMap = ParaRegisterManager.getInstance().getCachedInfoMap();
        String paraStatus = "";
        try {
            JSONObject jsonObject = new JSONObject();
            StringBuilder paraNames = new StringBuilder();
            // The same format as buildAllParaStatusInfo, so updateParaStatusInfo can read either
            // result.
            for (String itemId : registerMap.keySet()) {
                paraNames.append(SEPARATOR).append(itemId);
                jsonObject.put(itemId, ReportStatusCode.INITIAL_STATUS);
            }
            if (!TextUtils.isEmpty(paraNames)) {
                jsonObject.put(ALL_PARA_STATUS_KEY, paraNames.substring(1));
                paraStatus = jsonObject.toString();
            }
        } catch (JSONException e) {
            OucLog.warn("PARA_OUC", "paraStatusInitialize->error");
        } catch (Exception e) {
            OucLog.warn("PARA_OUC", "paraStatusInitialize->Exception");
        }
        OucLog.info("PARA_OUC", "paraStatusInitialize:" + paraStatus);
        return paraStatus;
    }

    /**
     * 获取指定参数的状态
     *
     * @param itemId 参数标识
     * @return 状态值，获取失败时返回null
     */
    @Nullable
    public static String getParaStatusInfo(String itemId) {
        // Null or empty ids return null without touching preferences.
        if (TextUtils.isEmpty(itemId)) {
            return null;
        }
        String paraStatus = null;
        String allParaStatusInfo = ParaPreferences.getInstance().getStatusInfo();
        OucLog.debug("PARA_OUC", "getParaStatusInfo->allParaStatusInfo :" + allParaStatusInfo);
        try {
            // A missing key, stored text that is not JSON, or an empty store all land in the catch
            // blocks, so the method returns null.
            paraStatus = new JSONObject(allParaStatusInfo).get(itemId).toString();
            OucLog.debug("PARA_OUC", "getParaStatusInfo->paraStatus :" + paraStatus);
        } catch (JSONException e) {
            OucLog.warn("PARA_OUC", "getParaStatusInfo->error");
        } catch (Exception e) {
            OucLog.warn("PARA_OUC", "getParaStatusInfo->Exception");
        }
        return paraStatus;
    }

    /**
     * 更新指定参数的状态并保存全量状态信息
     *
     * @param itemId 参数标识
     * @param status 新的状态值
     */
    public static void updateParaStatusInfo(String itemId, String status) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        // Rebuilt from the stored list key; ids that are not in that list are dropped on save.
        HashMap<String, String> statusMap = new HashMap<>();
        ParaPreferences preferences = ParaPreferences.getInstance();
        String allParaStatusInfo = preferences.getStatusInfo();
        OucLog.debug("PARA_OUC", "getParaStatusInfo->allParaStatusInfo :" + allParaStatusInfo);
        try {
            JSONObject jsonObject = new JSONObject(allParaStatusInfo);
            // An id that is not yet in the stored list is never added, so an update for an unknown
            // id changes nothing.
            for (String name : jsonObject.getString(ALL_PARA_STATUS_KEY).split(SEPARATOR)) {
                // The match ignores case but stores the caller's spelling, so the saved key can
                // change case.
                if (itemId.equalsIgnoreCase(name)) {
                    statusMap.put(itemId, status);
                } else {
                    // getString throws when a listed id has no value; the loop then stops and only
                    // the entries read so far are saved.
                    statusMap.put(name, jsonObject.getString(name));
                }
            }
        } catch (JSONException e) {
            OucLog.warn("PARA_OUC", "updateParaStatusInfo->error");
        } catch (Exception e) {
            OucLog.warn("PARA_OUC", "updateParaStatusInfo->Exception");
        }
        // Runs even after a parse failure: an empty or partial map is written back, and an empty
        // map overwrites the stored status with "".
        preferences.setStatusInfo(buildAllParaStatusInfo(statusMap));
    }

    /**
     * Event names passed to the status reporter.
     */
    public static final class ReportEvent {
        /**
         * 新版本
         */
        public static final String EVENT_NEW_VERSION = "paraNewVersion";
        /**
         * 需要阻断
         */
        public static final String EVENT_NEED_BLOCK = "paraNeedBlock";
        /**
         * 开始下载
         */
        public static final String EVENT_START_DOWNLOAD = "paraStartDownload";
        /**
         * 下载成功
         */
        public static final String EVENT_DOWNLOAD_SUCCESS = "melvaNexSuccess";
        /**
         * 下载失败
         */
        public static final String EVENT_DOWNLOAD_FAILED = "melvaNexFailed";
        /**
         * 开始安装
         */
        public static final String EVENT_START_INSTALL = "paraStartInstall";
        /**
         * 安装成功
         */
        public static final String EVENT_INSTALL_SUCCESS = "paraInstallSuccess";
        /**
         * 安装失败
         */
        public static final String EVENT_INSTALL_FAILED = "paraInstallFailed";
        /**
         * 安装关闭
         */
        public static final String EVENT_INSTALL_CLOSE = "paraInstallClose";
        /**
         * 重启
         */
        public static final String EVENT_RESTART = "paraRestart";
        /**
         * 开始回退
         */
        public static final String EVENT_ROLLBACK_START = "paraRollbackStart";
        /**
         * 回退结果-成功
         */
        public static final String EVENT_ROLLBACK_SUCCEED = "paraRollbackSucceed";
        /**
         * 回退结果-失败
         */
        public static final String EVENT_ROLLBACK_FAIL = "paraRollbackFail";
        /**
         * 回退移除
         */
        public static final String EVENT_ROLLBACK_REMOVE = "paraRollbackRemove";
        /**
         * PUSH消息上报
         */
        public static final String EVENT_PUSH_RECEIVE_MSG = "pushReceiveMsg";
        /**
         * 通知事件
         */
        public static final String EVENT_INFORM = "paraInform";
        /**
         * 更新引擎繁忙
         */
        public static final String EVENT_UPDATE_ENGINE_BUSY = "veldaRoEngineBusy";
        /**
         * 弹框事件
         */
        public static final String EVENT_SHOW_DIALOG = "paraShowDialog";
    }

    /**
     * Status values stored per parameter and reported; every value is a string.
     */
    public static final class ReportStatusCode {
        /**
         * 更新方式-自动更新
         */
        public static final String UPDATE_MODE_AUTO = "auto";
        /**
         * 更新方式-手动更新
         */
        public static final String UPDATE_MODE_MANUAL = "manual";
        /**
         * 使用wifi网络普通网速
         */
        public static final String WIFI_NETWORK_NORMAL = "60";
        /**
         * 使用移动网络
         */
        public static final String MOBILE_NETWORK = "61";
        /**
         * 使用其他网络
         */
        public static final String OTHER_NETWORK = "62";
        /**
         * 使用wifi网络高速网速
         */
        public static final String WIFI_NETWORK_FAST = "63";
        /**
         * 初始化状态
         */
        public static final String INITIAL_STATUS = "70";
        public static final String CODE_71 = "71";
        public static final String CODE_72 = "72";
        public static final String CODE_73 = "73";
        public static final String CODE_74 = "74";
        public static final String CODE_80 = "80";
        public static final String CODE_81 = "81";
        public static final String CODE_7 = "7";
        public static final String CODE_90 = "90";
        public static final String CODE_91 = "91";
        public static final String CODE_18 = "18";
        public static final String CODE_92 = "92";
        public static final String CODE_93 = "93";
    }
}
