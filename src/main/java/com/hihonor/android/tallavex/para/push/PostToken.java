/*
 * Decides whether to report the device's push token, along with a snapshot of device and version
 * details, to a server, and sends it when due. onExecute holds a class-wide lock and runs the
 * steps in a fixed order: prepareToken, shouldUpdateToken, shouldRetry, the PKI check, then a
 * network check, and only then sendPushPara. State lives in PushParaHelper preferences. The last
 * posted token's SHA-256, ROM version and success time decide whether a report is due.
 * PARA_REG_TYPE is written as 0 (sent), 1 (no network), 2 (success) or 3 (failure), and
 * PARA_REG_TIME marks the last attempt. PostCallback writes the outcome back to these preferences,
 * so the next run's checks see it.
 */
package com.hihonor.android.tallavex.para.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.JsonHelper;
import com.hihonor.android.tallavex.check.manager.request.ServerRequest;
import com.hihonor.android.tallavex.check.utils.UpgradeCheckUtils;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaPropUtils;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.para.ParaMessageTask;
import com.hihonor.android.tallavex.para.utils.AppInfoUtils;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.protocol.UpgradeCheckThread;
import com.hihonor.android.tallavex.util.CertificateUtils;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.PkiCertManager;
import com.hihonor.android.tallavex.util.ResultCallback;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.tallavex.util.udid.UdidUtils;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.tallavex.bl.utils.OucBlUtility;
import com.hihonor.push.sdk.ipc.HonorApiAvailability;

import util.text.HexDigest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器上报PUSH TOKEN及设备信息
 */

public class PostToken extends ParaMessageTask {
    /**
     * 30 days in milliseconds: 30*24*60*60 = 2,592,000 as an int, then *1000L gives 2,592,000,000
     * as a long. shouldUpdateToken forces a re-report once this long has passed since the last
     * success.
     */
    private static final long TOKEN_REFRESH_INTERVAL = 30 * 24 * 60 * 60 * 1000L;
    /**
     * 12 hours = 43,200,000 ms. After a failed post (stored type 3), shouldRetry blocks new
     * attempts until this long has passed since PARA_REG_TIME.
     */
    private static final long RETRY_INTERVAL = 12 * 3600 * 1000L;
    private static final int PKI_INFO_MIN_LENGTH = 0x2;
    /**
     * JSON key read in PostCallback.onResult. If the key is absent, the code stays at
     * NO_RESULT_CODE.
     */
    private static final String RESULT_CODE_KEY = "resultcode";
    /**
     * The int result code from the server is compared against this value. Only an exact 0 skips
     * the failure test in onResult.
     */
    private static final long PARA_SUC_RESULT_CODE = 0L;
    /**
     * When this is 2, prepareToken returns at once and shouldRetry returns true without reading
     * preferences. Any other value goes through both checks in full.
     */
    private long regType;


    public PostToken(Context context, long regType){
        super(context, null);
        this.regType = regType;
    }

    @Keep
    static class PushPara {
        private String traceId = VeldaRoUtils.getDeviceUuid(); // 请求流水号
        private String deviceToken = PushParaHelper.pushToken; // PUSH TOKEN码
        private String deviceId = UdidUtils.getUdid();
        private String model = CommonUtils.getModel(); // 机器型号
        private String rom = CommonUtils.getRomVersion(); // ROM版本号
        private String magic = CommonUtils.getMagic();
        private int isHonor = 1;
        private String boardID = OucBlUtility.getDeviceVersion(true);
        private String clientVersion = OucBlUtility.getOucPackageVersion(); // APP版本号
        private String dVersion = com.hihonor.basemodule.utils.ConfigUtils.getCustDVersion();
        private String cVersion = CotaPropUtils.getCotaVersion(); // COTA版本
        private String deviceType = DeviceUtils.getDeviceType().name();
        private String sourceBlVersion = CommonUtils.getRomVersion();
        private String language = CommonUtils.getLanguage(); // 机器当前语言
        private String os = CommonUtils.getOs();
        private String platformVersion = VeldaRoUtils.getSystemVersionShort(); // 平台版本
        private String plmn = OucBlUtility.getPlmn(true); // 运营商信息
        private String vendorCountry = CommonUtils.getVendorCountry();
        private String vnKey = CommonUtils.getVnKey();
        private String country = CotaSettings.getInstance().getCountryCode();
        private String vendorCota = CotaManager.getUpdateFlagValue(true);
        private String gmsVersion = CommonUtils.getGmsVersion(); // GMS版本
        private String baseVersion = CommonUtils.getBaseVersion();
        private String custVersion = CommonUtils.getCustVersion();
        private String preloadVersion = CommonUtils.getPreloadVersion();
        private String patchVersion = HotPatchUtil.getPatchVersionSafe(); // 热补丁版本号
        private String cotaVersion = CotaPropUtils.getEffectiveCotaVersion();
        private String keyAttestation;
        private String cerChain;


        /**
         * The certificate chain must have at least two entries: index 0 becomes keyAttestation and
         * index 1 becomes cerChain. A null or shorter array leaves both fields null.
         */
        PushPara() {
            // 获取证书链
            String[] pkiInfos = PkiCertManager.getInstance().getCertChain();
            if (pkiInfos != null && pkiInfos.length >= 2) {
                keyAttestation = pkiInfos[0];
                cerChain = pkiInfos[1];
            }
        }

        public String getTraceId() {
            return this.traceId;
        }

        public String getDeviceToken() {
            return this.deviceToken;
        }

        public String getDeviceId() {
            return this.deviceId;
        }

        public String getModel() {
            return this.model;
        }

        public String getRom() {
            return this.rom;
        }

        public String getMagic() {
            return this.magic;
        }

        public int getIsHonor() {
            return this.isHonor;
        }

        public String getBoardID() {
            return this.boardID;
        }

        public String getClientVersion() {
            return this.clientVersion;
        }

        public String getVendorCountry() {
            return this.vendorCountry;
        }

        public String getdVersion() {
            return this.dVersion;
        }

        public String getcVersion() {
            return this.cVersion;
        }

        public String getSourceBlVersion() {
            return this.sourceBlVersion;
        }

        public String getCountry() {
            return this.country;
        }

        public String getLanguage() {
            return this.language;
        }

        public String getOs() {
            return this.os;
        }

        public String getKeyAttestation() {
            return this.keyAttestation;
        }

        public String getCerChain() {
            return this.cerChain;
        }

        public String getPlatformVersion() {
            return this.platformVersion;
        }

        public String getPlmn() {
            return this.plmn;
        }

        public String getVnKey() {
            return this.vnKey;
        }

        public String getVendorCota() {
            return this.vendorCota;
        }

        public String getGmsVersion() {
            return this.gmsVersion;
        }

        public String getBaseVersion() {
            return this.baseVersion;
        }

        public String getCustVersion() {
            return this.custVersion;
        }

        public String getPreloadVersion() {
            return this.preloadVersion;
        }

        public String getPatchVersion() {
            return this.patchVersion;
        }

        public String getCotaVersion() {
            return this.cotaVersion;
        }

        public String getDeviceType() {
            return this.deviceType;
        }

        public void setTraceId(String traceId) {
            this.traceId = traceId;
        }

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setRom(String rom) {
            this.rom = rom;
        }

        public void setMagic(String magic) {
            this.magic = magic;
        }

        public void setIsHonor(int isHonor) {
            this.isHonor = isHonor;
        }

        public void setBoardID(String boardID) {
            this.boardID = boardID;
        }

        public void setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
        }

        public void setVendorCountry(String vendorCountry) {
            this.vendorCountry = vendorCountry;
        }

        public void setdVersion(String dVersion) {
            this.dVersion = dVersion;
        }

        public void setcVersion(String cVersion) {
            this.cVersion = cVersion;
        }

        public void setSourceBlVersion(String sourceBlVersion) {
            this.sourceBlVersion = sourceBlVersion;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setPlatformVersion(String platformVersion) {
            this.platformVersion = platformVersion;
        }

        public void setPlmn(String plmn) {
            this.plmn = plmn;
        }

        public void setVnKey(String vnKey) {
            this.vnKey = vnKey;
        }

        public void setVendorCota(String vendorCota) {
            this.vendorCota = vendorCota;
        }

        public void setGmsVersion(String gmsVersion) {
            this.gmsVersion = gmsVersion;
        }

        public void setBaseVersion(String baseVersion) {
            this.baseVersion = baseVersion;
        }

        public void setCustVersion(String custVersion) {
            this.custVersion = custVersion;
        }

        public void setPreloadVersion(String preloadVersion) {
            this.preloadVersion = preloadVersion;
        }

        public void setPatchVersion(String patchVersion) {
            this.patchVersion = patchVersion;
        }

        public void setCotaVersion(String cotaVersion) {
            this.cotaVersion = cotaVersion;
        }

        public void setKeyAttestation(String keyAttestation) {
            this.keyAttestation = keyAttestation;
        }

        public void setCerChain(String cerChain) {
            this.cerChain = cerChain;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        @Override
        public String toString() {
            // The token and device id appear only as their lengths. This keeps their values out of
            // the "paraBody" log line written by sendPushPara.
            return "PushPara{" +
                    "traceId='" + getTraceId() + '\'' +
                    ", tokenLen='" + getDeviceToken().length() + '\'' +
                    ", idLen='" + getDeviceId().length() + '\'' +
                    ", model='" + model + '\'' +
                    ", rom='" + rom + '\'' +
                    ", magic='" + magic + '\'' +
                    ", isHonor=" + isHonor +
                    ", boardID='" + boardID + '\'' +
                    ", clientVersion='" + clientVersion + '\'' +
                    ", dVersion='" + dVersion + '\'' +
                    ", cVersion='" + cVersion + '\'' +
                    ", deviceType='" + deviceType + '\'' +
                    ", sourceBlVersion='" + sourceBlVersion + '\'' +
                    ", language='" + language + '\'' +
                    ", os='" + os + '\'' +
                    ", platformVersion='" + platformVersion + '\'' +
                    ", plmn='" + plmn + '\'' +
                    ", vendorCountry='" + vendorCountry + '\'' +
                    ", vnKey='" + vnKey + '\'' +
                    ", country='" + country + '\'' +
                    ", vendorCota='" + vendorCota + '\'' +
                    ", gmsVersion='" + gmsVersion + '\'' +
                    ", baseVersion='" + baseVersion + '\'' +
                    ", custVersion='" + custVersion + '\'' +
                    ", preloadVersion='" + preloadVersion + '\'' +
                    ", patchVersion='" + patchVersion + '\'' +
                    ", cotaVersion='" + cotaVersion + '\'' +
                    '}';
        }
    }

    /**
     * 判断是否需要重新上报TOKEN
     * @return 是否需要重新上报token
     *         1. 当前TOKEN的摘要和保存的不一样
     *         2. 软件版本号有修改
     *         3. 当前时间早于上次成功时间6小时以上，或距上次成功已满30天
     */
    private boolean shouldUpdateToken() {
        String newToken = PushParaHelper.pushToken;
        // An empty current token means nothing can be reported, so it returns false before any
        // stored value is compared.
        if (TextUtils.isEmpty(newToken)) {
            OucLog.error("PARA_OUC", "current token is null");
            return false;
        }
        String oldToken = PushParaHelper.getPushToken();
        // The saved token is the SHA-256 hex that onResult writes after a success, so this
        // compares hash to hash. A missing saved hash counts as a change and makes a report due.
        String newTokenSha = HexDigest.sha256(newToken);
        if (TextUtils.isEmpty(oldToken) || !TextUtils.equals(oldToken, newTokenSha)) {
            OucLog.info("PARA_OUC", "encrypt old:" + oldToken + ",new:" + newTokenSha);
            return true;
        }
        String oldVersion = PushParaHelper.getPushRomVersion();
        String newVersion = CommonUtils.getRomVersion();
        // The saved version is pushPara.getRom() from the last success. A system update that
        // changes CommonUtils.getRomVersion therefore forces a new report even when the token is
        // the same.
        if (TextUtils.isEmpty(oldVersion) || !TextUtils.equals(oldVersion, newVersion)) {
            OucLog.info("PARA_OUC", "version change" + oldVersion + ",new:" + newVersion);
            return true;
        }
        long oldTime = PushParaHelper.getPostSucTime();
        long currentTime = System.currentTimeMillis();
        OucLog.info("PARA_OUC", "last time:" + oldTime + ",now:" + currentTime + ",interval:" + Math.abs(currentTime - oldTime));
        // With last success at T: now = T+10 days enters this block and returns false; now = T+31
        // days returns true; now = T-1 h (clock slightly behind) enters the block and returns
        // false. Only a clock more than 6 hours (21,600,000 ms) behind T skips the block.
        if (currentTime >= oldTime || Math.abs(currentTime - oldTime) < 21600000L) {
            if (currentTime >= oldTime + TOKEN_REFRESH_INTERVAL) {
                return true;
            }
            OucLog.debug("PARA_OUC", "currentTime is out of range");
            return false;
        }
        // Reached when the clock is more than 6 hours earlier than the saved success time. The
        // saved time cannot be trusted then, so a report is treated as due.
        return true;
    }

    /**
     * 判断是否需要重新发送PUSH链接数据到服务器
     * @return 是否需要重新发送信息
     *         上次发送失败且距离上次发送不足12小时时不重试
     */
    private boolean shouldRetry() {
        // Callers passing 2 bypass the failure throttle entirely.
        if (regType == 2L) {
            return true;
        }
        // The default 2 makes an absent preference count as "not failed", so the throttle applies
        // only after onFailure has stored 3.
        if (PushParaHelper.getLongPref("PARA_REG_TYPE", 2L) == 3L) {
            long currentTime = System.currentTimeMillis();
            long regTime = PushParaHelper.getLongPref("PARA_REG_TIME", 0);
            OucLog.info("PARA_OUC", "retry currentTime:" + currentTime + ",regTime:" + regTime + ",interval:"
                    + Math.abs(currentTime - regTime));

            // With a failure recorded at R: now = R+5 h returns false, and now = R+13 h returns
            // true. Because the difference is taken as an absolute value, a clock moved back by 12
            // hours or more also allows a retry. A time of 0 means no attempt has been recorded.
            if (regTime == 0 || Math.abs(currentTime - regTime) >= RETRY_INTERVAL) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes 0 when the post is about to go out and 1 when the network is unavailable.
     * PostCallback later replaces 0 with 2 or 3, so a lingering 0 means no answer has been
     * processed yet.
     */
    private void saveRegType(boolean status) {
        if (status) {
            PushParaHelper.putLongPref("PARA_REG_TYPE", 0L);
        } else {
            PushParaHelper.putLongPref("PARA_REG_TYPE", 1L);
        }
    }

    private void sendPushPara(Context ctx) {
        // The target URL comes from AppInfoUtils.getSecondaryValue. The PushPara is serialized to
        // JSON by JsonHelper, and the outcome is handled by PostCallback.
        String url = AppInfoUtils.getSecondaryValue();
        PushPara postParam = new PushPara();
        PostCallback callback = new PostCallback(postParam);
        OucLog.info("PARA_OUC", "paraBody:" + postParam);
        ServerRequest.paraCall(url, null, new JsonHelper().toJson(postParam), callback);
    }

    @Override
    protected boolean canStart() {
        // Only PKI support is tested here. Token, network and timing checks all happen inside
        // onExecute.
        return CertificateUtils.isPkiSupported();
    }

    @Override
    protected void onExecute(Context ctx) {
        // The class lock makes the whole check-then-send sequence one step across all PostToken
        // instances. Without it, two tasks could both pass the checks and post the same token
        // twice.
        synchronized (PostToken.class) {
            prepareToken(ctx);
            if (!shouldUpdateToken()) {
                OucLog.info("PARA_OUC", "not need update token");
                return;
            }
            if (!shouldRetry()) {
                OucLog.info("PARA_OUC", "not need retry");
                return;
            }
            // PKI证书相关校验
            if (!PkiCertManager.getInstance().isPkiInfoOk()) {
                OucLog.info("PARA_OUC", "pki info is not ok");
                return;
            }
            // 网络正常才发送信息
            boolean isNetOk = VeldaRoUtils.isNetworkAvailableNotRoaming(ctx);
            // The type is saved before sending, so a missing network still leaves 1 behind.
            // PARA_REG_TIME is updated only when a post is actually made, so the 12-hour retry
            // window counts from the last real attempt.
            saveRegType(isNetOk);
            if (isNetOk) {
                // 发送PUSH链接信息给服务器，然后有回调来处理
                sendPushPara(ctx);
                // 保存发送时刻的时间
                PushParaHelper.putLongPref("PARA_REG_TIME", System.currentTimeMillis());
            }
        }
    }

    /**
     * Carries the PushPara that was sent, so that a success can persist exactly those values.
     */
    static class PostCallback implements ResultCallback {
        /**
         * Used when the response has no "resultcode" key or is not valid JSON.
         */
        private static final int NO_RESULT_CODE = -1;

        private PushPara pushPara;

        PostCallback(@NonNull PushPara para) {
            pushPara = para;
        }
        /**
         * 服务器回包后处理逻辑
         */
        @Override
        public void onResult(Map<String, String> extraData, String result) {
            OucLog.info("PARA_OUC", "doPost OK status: " + result);
            int resultCode = NO_RESULT_CODE;
            try {
                // An unparsable response is only logged, and resultCode stays -1. The branch below
                // then decides, and it sends -1 to onFailure only if isNotPushErrorCode(-1) is
                // true.
                JSONObject root = new JSONObject(result);
                if (root.has(RESULT_CODE_KEY)) {
                    resultCode = root.getInt(RESULT_CODE_KEY);
                }
            } catch (JSONException e) {
                OucLog.error("PARA_OUC", "onSuccess error");
            }
            // 返回错误码的场景按失败处理
            if (resultCode != PARA_SUC_RESULT_CODE && PushParaHelper.isNotPushErrorCode(resultCode)) {
                // Taken only when the code is nonzero and isNotPushErrorCode accepts it. A
                // response with resultcode 0, or a nonzero code rejected by isNotPushErrorCode,
                // falls to the success branch.
                onFailure(resultCode);
            } else {
                // These four writes are what shouldUpdateToken and shouldRetry read on the next
                // run: success time, ROM version, token hash, and type 2. Together they keep the
                // next run from posting again until something changes or 30 days pass.
                PushParaHelper.setPostSucTime(System.currentTimeMillis());
                PushParaHelper.setPushRomVersion(pushPara.getRom());
                PushParaHelper.setPushToken(HexDigest.sha256(pushPara.getDeviceToken()));
                PushParaHelper.putLongPref("PARA_REG_TYPE", 2L);
                // An upgrade check starts after both success and failure.
                UpgradeCheckThread.startUpgradeCheck();
            }
        }

        @Override
        public void onFailure(int result) {
            OucLog.info("PARA_OUC", "doPost fail status:" + result);
            // Stores type 3, which makes shouldRetry refuse new attempts for 12 hours after
            // PARA_REG_TIME.
            PushParaHelper.putLongPref("PARA_REG_TYPE", 3L);
            UpgradeCheckThread.startUpgradeCheck();
        }
    }

    /**
     * Asks PushParaHelper to fetch a fresh push token only when every gate passes: updates are
     * enabled, the context is non-null, regType is not 2, the device is ready, a refresh is
     * needed, the push availability check returns 0, and framework push exists. Any failed gate
     * returns silently, and shouldUpdateToken then works with the token already held in
     * PushParaHelper.pushToken.
     */
    public void prepareToken(Context context){
        if (!TallaVexApplication.getSettings().isUpdateEnabled()) {
            return;
        }
        if (context == null) {
            return;
        }
        if (regType == 2L) {
            return;
        }
        if (!CommonUtils.isDeviceReady(context)) {
            return;
        }
        // 判断是否需要执行TOKEN的申请请求
        if(!PushParaHelper.needPushTokenRefresh()){
            return;
        }
        // PUSH条件不满足，直接退出
        if (HonorApiAvailability.b(context) != 0) {
            return;
        }
        if (!PushParaHelper.isFrameworkPushExist()) {
            return;
        }
        // 获取并保存最新的 pushtoken
        PushParaHelper.fetchPushToken(context);
    }


}
