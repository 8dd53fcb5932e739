package cota;

import com.hihonor.android.tallavex.cota2.bean.ApkRequestResultComponents;

import java.io.File;

/**
 * cota apk download result.
 *
 */
public class CotaApkResult extends ApkRequestResultComponents {
    /**
     * where the cota apk dir.
     */
    public static final String COTA_DIR = "/data/update/OUC/cotaapp";

    /**
     * Defaults to a non-silent install until setSilent is called.
     */
    private boolean silent = false;

    private int installMode;

    /**
     * Starts at zero; only setRetryCount changes it.
     */
    private int retryCount = 0;

    private int selectResult;

    private int status;

    /**
     * get apk path.
     *
     * @return cota apk path
     */
    public String getApkPath() {
        // Builds the path from the fixed cota directory and the app name, e.g. app name "demo"
        // gives "/data/update/OUC/cotaapp/demo.apk".
        return getCotaDir() + File.separator + getAppName() + ".apk";
    }

    /**
     * get installed silence or not.
     *
     * @return true if silence install, else false.
     */
    public boolean isSilent() {
        return silent;
    }

    /**
     * get install mode.
     *
     * @return install mode.
     */
    public int getInstallMode() {
        return installMode;
    }

    /**
     * get cota retry count.
     *
     * @return retry count.
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * set cota installed silence.
     *
     * @param silent true if silence install, else false.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * set cota install mode
     *
     * @param installMode install mode.
     */
    public void setInstallMode(int installMode) {
        this.installMode = installMode;
    }

    /**
     * set retry count.
     *
     * @param retryCount retry count.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * get cota dir
     *
     * @return cota dir
     */
    public static String getCotaDir() {
        return COTA_DIR;
    }

    public int getSelectResult() {
        return selectResult;
    }

    public void setSelectResult(int selectResult) {
        this.selectResult = selectResult;
    }

    /**
     * @return the download/verify state of the app (1 downloading, 5 verified, ...)
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
