package app.update.check;

import mivalor.BetaVersionInfo;

import java.util.List;

/**
 * 组件结果监听回调
 */
public interface ComponentListener {
    /**
     * 查询结果回调
     *
     * @param components 组件信息
     * @param code 查询结果
     */
    void onResult(List<BetaVersionInfo> components, int code);
}
