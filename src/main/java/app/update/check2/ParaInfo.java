/*
 * Plain holder for a parameter type, a flag and a list of parameter components. It has no
 * defaulting constructor, so the ints start at 0 and the list at null, and the getter returns that
 * null.
 */
package app.update.check2;

import com.hihonor.android.tallavex.para.ParaComponent;

import java.util.List;

/**
 * 参数
 *
 */
public class ParaInfo {
    private int paraType;

    private int paraFlag;

    // 参数列表
    private List<ParaComponent> paraComponents;

    public List<ParaComponent> getParaComponents() {
        return paraComponents;
    }

    public int getParaFlag() {
        return paraFlag;
    }

    public int getParaType() {
        return paraType;
    }

    public void setParaComponents(List<ParaComponent> paraComponents) {
        this.paraComponents = paraComponents;
    }

    public void setParaFlag(int paraFlag) {
        this.paraFlag = paraFlag;
    }

    public void setParaType(int paraType) {
        this.paraType = paraType;
    }
}
