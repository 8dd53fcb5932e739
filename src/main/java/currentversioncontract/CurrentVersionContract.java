/*
 * Lists what a current-version presenter answers: its lifecycle from start and initView through
 * resume, pause and stop to destroy, plus the package name and a changelog load.
 */
package currentversioncontract;

/**
 * Contract of the accessory current-version page.
 */
public interface CurrentVersionContract {
    /**
     * Drives the current-version page of one accessory.
     */
    interface Presenter {
        void start();

        void initView();

        void resume();

        void stop();

        void onPause();

        void onConfigChange();

        void onDisconnect();

        void destroy();

        String getPackageName();

        void loadChangelog();
    }
}
