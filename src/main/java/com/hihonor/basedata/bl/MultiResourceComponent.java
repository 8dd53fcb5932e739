/*
 * Pairs a list of MultiVersionComponent entries with one NewVersionComponent and stores both as
 * given.
 */
package com.hihonor.basedata.bl;

import androidx.annotation.Keep;

import java.util.List;

/**
 * multi resource component info
 */
@Keep
public class MultiResourceComponent {
    /**
     * The list reference is kept directly, not copied, so later edits to the caller's list show
     * here. It is null until set.
     */
    private List<MultiVersionComponent> multiVersionComponentList;
    private NewVersionComponent newVersionComponent;

    public List<MultiVersionComponent> getMultiVersionComponentList() {
        return multiVersionComponentList;
    }

    public NewVersionComponent getNewVersionComponent() {
        return newVersionComponent;
    }

    public void setMultiVersionComponentList(List<MultiVersionComponent> multiVersionComponentList) {
        this.multiVersionComponentList = multiVersionComponentList;
    }

    public void setNewVersionComponent(NewVersionComponent newVersionComponent) {
        this.newVersionComponent = newVersionComponent;
    }

}
