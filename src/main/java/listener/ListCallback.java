package listener;

import mivalor.BetaVersionInfo;

import java.util.List;

/**
 * 列表回调
 *
 */
public interface ListCallback {
    /**
     * On list loaded callback
     * @param code Status code
     * @param betaVersionInfo BETA package information
     */
    void onListLoaded(int code, List<BetaVersionInfo> betaVersionInfo);
}
