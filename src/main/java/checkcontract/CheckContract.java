/*
 * Declares only a nested Presenter, which the check page's view drives through lifecycle calls
 * (start, resume, stop, destroy), download and install events, retry and cancel, and queries for
 * the error code and package name.
 */
package checkcontract;

/**
 * Contract of the accessory check page: what its view (CheckPageView) asks of the presenter.
 */
public interface CheckContract {
    /**
     * Drives the check page of one accessory.
     */
    interface Presenter {
        void start();

        void resume();

        void stop();

        void onProgress(int progress);

        void disconnect();

        void onInstallStart();

        void onInstallFinish();

        void retryCheck();

        void cancelCheck();

        void reset();

        void onConfigChange();

        void onFailure();

        int getErrorCode();

        void onSuccess();

        void onRollback();

        void onComplete();

        String getPackageName();

        void destroy();
    }
}
