/*
 * Carries the parameter components the server offered for a status-19 result; its save step,
 * required by ComponentResultBase, does nothing here.
 */
package com.hihonor.android.tallavex.check.model.result;

import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.para.ParaComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * The info of a parameter-package check result (status 19): the components the server offers.
 */
public class ParaResult extends ComponentResultBase {
    private List<ParaComponent> paraComponents = new ArrayList<>();

    public List<ParaComponent> getParaComponents() {
        return paraComponents;
    }

    /**
     * Stores the given list itself, not a copy, so the caller's later changes show up here;
     * passing null replaces the empty default.
     */
    public void setParaComponents(List<ParaComponent> paraComponents) {
        this.paraComponents = paraComponents;
    }

    /**
     * The para check runner keeps the offered components itself, so nothing is kept here.
     */
    @Override
    public void saveResult(boolean hasNewVersion, CheckConstants.Mode mode) {
    }
}
