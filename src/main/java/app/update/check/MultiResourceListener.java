package app.update.check;

import com.hihonor.basedata.bl.MultiResourceComponent;

import java.util.List;

/**
 * 支持多Sel升级查询回调
 *
 */
public interface MultiResourceListener {

    /**
     * 支持多Sel升级查询回调
     *
     * @param multiResourceComponents 支持多Sel升级组件
     * @param code                    查询结果
     */
    void onResult(List<MultiResourceComponent> multiResourceComponents, int code);
}
