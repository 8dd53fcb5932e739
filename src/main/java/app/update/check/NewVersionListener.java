package app.update.check;

import com.hihonor.basedata.bl.NewVersionComponent;

import java.util.List;

/**
 * 升级组件查询结果监听器
 */
public interface NewVersionListener {

    /**
     * 升级组件查询结果回调
     *
     * @param newVersions 升级组件
     * @param code        查询结果
     */
    void onResult(List<NewVersionComponent> newVersions, int code);
}
