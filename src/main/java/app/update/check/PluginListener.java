package app.update.check;

import com.hihonor.basedata.bl.NewVersionPlugin;

import app.update.model2.PackageInfo2;

import java.util.HashMap;
import java.util.List;

/**
 * 获取查询结果回调
 *
 */
public interface PluginListener {
    /**
     * 获取查询结果回调
     *
     * @param newVersions 查询返回的升级信息
     * @param packageMap 新包信息
     * @param code 查询结果
     * @param message 错误提示
     */
    void onResult(
            List<NewVersionPlugin> newVersions,
            HashMap<String, PackageInfo2> packageMap,
            int code,
            String message);
}
