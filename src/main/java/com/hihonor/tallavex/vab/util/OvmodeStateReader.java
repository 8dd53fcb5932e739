/*
 * Derives an overall install status code and a combined progress value from the rows of an
 * installation table, read through InstallationTableOperator, and keeps both in one shared
 * instance. queryInstallStatus and updateStatusAndProgress each scan the rows in the order
 * queryAllSorted returns them. Either can stop at the first row whose codes select a fixed status.
 * Otherwise it passes its counters to calculateStatus, and updateStatusAndProgress also passes
 * per-row values to calculateProgress. Results are stored in the status and progress fields, so
 * getStatus and getProgress report whatever the last scan stored.
 */
package com.hihonor.tallavex.vab.util;

import com.hihonor.android.tallavex.util.log.OucLog;

import app.installation.InstallationTableOperator;
import app.update.state.DownloadState;

import java.util.ArrayList;
import java.util.List;

public class OvmodeStateReader {
    /**
     * Created lazily by getInstance; volatile makes the assignment visible to threads that read
     * it.
     */
    private static volatile OvmodeStateReader instance = null;

    /**
     * Written only by updateStatusAndProgress; an empty table or an early failure return leaves
     * the previous value in place.
     */
    private float progress;
    /**
     * Written by both scans; 0 means the table had no rows.
     */
    private int status;

    private OvmodeStateReader() {
    }

    /**
     * 获取OvmodeStateReader单实例对象
     *
     * @return OvmodeStateReader对象
     */
    public static OvmodeStateReader getInstance() {
        // Every call takes the class lock before checking, so concurrent first calls still create
        // exactly one instance.
        synchronized (OvmodeStateReader.class) {
            if (instance == null) {
                synchronized (OvmodeStateReader.class) {
                    if (instance == null) {
                        OucLog.i("TallaVex", "VabMixUiUtil instance is null, create it.");
                        instance = new OvmodeStateReader();
                    }
                }
            }
        }
        return instance;
    }

    public float getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    /**
     * When every row is installed, the result is 24 unless some row had install status 2, in which
     * case it is 8, or 21 if any row was forced. Any uninstalled row gives 7. Example: 3 rows, 3
     * installed, one with status 2 and none forced yields 8.
     */
    private int calculateStatus(int succCnt, int totalCnt, boolean hasInstalling, boolean isForce) {
        int status;
        if (succCnt == totalCnt) {
            if (hasInstalling) {
                if (isForce) {
                    status = 21;
                } else {
                    status = 8;
                }
            } else {
                status = 24;
            }
        } else {
            status = 7;
        }
        OucLog.i("TallaVex", "calculateStatus status: " + status);
        return status;
    }

    /**
     * Integer arithmetic throughout, so each term truncates before the float field receives the
     * result.
     */
    private int calculateProgress(ArrayList<Integer> normalPkgProgressList,
                                  boolean isZipInstalled, int zipInstallProgress) {
        // With no normal packages the zip progress is used as is; it is 0 when no row carried
        // error code 100.
        if (normalPkgProgressList.isEmpty()) {
            return zipInstallProgress;
        }
        int progress = 0;
        if (isZipInstalled) {
            // 每个普通包占5%，其余比例按zip包进度计算
            for (Integer i : normalPkgProgressList) {
                progress += i * 5 / 100;
            }
            // Example: normal entries 100 and 60 add 5 and 3 (300 / 100 truncates), and a zip
            // progress of 80 with two normal packages adds 80 * 90 / 100 = 72, giving 80.
            progress += zipInstallProgress
                    * (100 - 5 * normalPkgProgressList.size())
                    / 100;
        } else {
            for (Integer i : normalPkgProgressList) {
                progress += i;
            }
            // Without a zip package the result is the truncated mean, e.g. 100 and 65 give 165 / 2
            // = 82.
            progress = progress / normalPkgProgressList.size();
        }
        OucLog.d("TallaVex", "calculateProgress progress: " + progress);
        return progress;
    }

    /**
     * Computes status only; the progress field is not touched.
     */
    public int queryInstallStatus() {
        InstallationTableOperator tableOperator = new InstallationTableOperator();
        // Row order decides which row triggers an early return, since the first matching row wins.
        List<DownloadState> modelList = tableOperator.queryAllSorted("remind_priority");
        if (modelList.isEmpty()) {
            status = 0;
            OucLog.w("TallaVex", "getVabInstallStatus modelList is empty, status: " + status);
            return status;
        }
        // 正常/需要重启/安装失败状态判断
        int succCnt = 0;
        int totalCnt = 0;
        boolean hasInstalling = false;
        boolean isForce = false;
        int installStatus;
        int errorCode;
        for (DownloadState downloadState : modelList) {
            ++totalCnt;
            installStatus = downloadState.getProgress();
            errorCode = downloadState.getErrorCode();
            // 如果安装的升级包中,errorCode为100或者105,同时InstallStatus=3或者4,则直接返回对应的失败状态
            if ((installStatus == 3) && (errorCode == 100
                    || errorCode == 105)) {
                // The first row with status 3 or 4 and error code 100 or 105 ends the scan with 24
                // or 26; remaining rows are not read.
                status = 24;
                OucLog.i("TallaVex", "getVabInstallStatus status: " + status);
                return status;
            } else if ((installStatus == 4)
                    && (errorCode == 100
                    || errorCode == 105)) {
                status = 26;
                OucLog.i("TallaVex", "getVabInstallStatus status: " + status);
                return status;
            }
            if (installStatus == 1) {
                // Any row still at status 1 ends the scan with 7, whatever later rows hold.
                status = 7;
                OucLog.i("TallaVex", "getVabInstallStatus status: " + status);
                return status;
            }
            // 是否存在状态为2的包,用于判定安装成功后是否需要重启
            if (installStatus == 2) {
                hasInstalling = true;
            }
            if (downloadState.isForced()) {
                isForce = true;
            }
            if (downloadState.isInstalled()) {
                ++succCnt;
            }
        }
        // Reached only when no row triggered an early return, so the counts cover every row.
        status = calculateStatus(succCnt, totalCnt, hasInstalling, isForce);
        return status;
    }

    /**
     * Delegates to the table operator; the stored status and progress fields keep their last
     * values.
     */
    public void clearCache() {
        InstallationTableOperator installationTableOperator = new InstallationTableOperator();
        installationTableOperator.clearAll();
    }

    /**
     * 用于获取当前整包升级安装状态和总体进度
     */
    public void updateStatusAndProgress() {
        InstallationTableOperator tableOperator = new InstallationTableOperator();
        List<DownloadState> modelList = tableOperator.queryAllSorted("remind_priority");
        if (modelList.isEmpty()) {
            status = 0;
            OucLog.w("TallaVex", "updateVabInstallStatusAndProgress modelList is empty, status: " + status);
            return;
        }
        // 正常/需要重启/安装失败状态判断
        int succCnt = 0;
        int totalCnt = 0;
        ArrayList<Integer> normalPkgProgressList = new ArrayList<>();
        boolean hasInstalling = false;
        boolean isZipInstalled = false;
        boolean isForce = false;
        int zipInstallProgress = 0;
        int dotInstallProgress = 0;
        int installStatus;
        for (DownloadState downloadState : modelList) {
            ++totalCnt;
            installStatus = downloadState.getProgress();
            int errorCode = downloadState.getErrorCode();
            boolean isInstalled = downloadState.isInstalled();
            int sysProgress = downloadState.getRetryCount();
            /* errorCode为100、101或105的包中，InstallStatus为3或4时直接返回失败状态；
             * errorCode为100的包取其进度作为整包进度，其余包的进度计入普通包进度列表 */
            if (errorCode == 100 || errorCode == 101
                    || errorCode == 105) {
                // Unlike queryInstallStatus, error code 101 also counts here and a status-1 row
                // does not end the scan; a failure return leaves progress at its previous value.
                if (installStatus == 3) {
                    status = 24;
                    OucLog.w("TallaVex", "updateVabInstallStatusAndProgress status: " + status);
                    return;
                } else if (installStatus == 4) {
                    status = 26;
                    OucLog.w("TallaVex", "updateVabInstallStatusAndProgress status: " + status);
                    return;
                }
                if (errorCode == 100) {
                    dotInstallProgress = downloadState.getDotInstallProgress();
                    // For an error-100 row the retry count is read as zip progress and its dot
                    // progress is kept; if several rows carry 100, the last one wins.
                    zipInstallProgress = sysProgress;
                    isZipInstalled = true;
                } else {
                    normalPkgProgressList.add(sysProgress);
                }
            } else {
                // Every other row contributes its retry count as a normal package progress.
                normalPkgProgressList.add(sysProgress);
            }
            if (installStatus == 2) {
                hasInstalling = true;
            }
            if (isInstalled) {
                ++succCnt;
            }

            if (downloadState.isForced()) {
                isForce = true;
            }
        }
        status = calculateStatus(succCnt, totalCnt, hasInstalling, isForce);
        // Computed right after status so both fields describe the same scan.
        progress = calculateProgress(normalPkgProgressList, isZipInstalled, zipInstallProgress);

        int fakeProgressStart = SpaceClearUtil.getFakeProgressStart();
        // The dot progress is added only once the whole-number progress reaches the start value
        // and the feature is supported; isSupported is not called below that value. Example:
        // progress 95 with dot progress 7 becomes 95.7.
        if (progress >= fakeProgressStart && SpaceClearUtil.isSupported()) {
            progress = progress + dotInstallProgress / 10.0f;
        }
    }
}
