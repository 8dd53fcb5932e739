package com.hihonor.android.tallavex.check.model.result;

import com.hihonor.android.tallavex.para.ParaComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * The info of a parameter-package check result (status 19): the components the server offers.
 */
public class ParaResult {
    private List<ParaComponent> paraComponents = new ArrayList<>();

    public List<ParaComponent> getParaComponents() {
        return paraComponents;
    }

    public void setParaComponents(List<ParaComponent> paraComponents) {
        this.paraComponents = paraComponents;
    }
}
