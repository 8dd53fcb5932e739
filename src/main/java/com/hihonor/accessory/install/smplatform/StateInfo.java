/*
 * Holds one node of the state hierarchy: the state it wraps, whether that state is active, and a
 * link to its parent node, which lets callers walk up from a state to its ancestors.
 */
package com.hihonor.accessory.install.smplatform;

public class StateInfo {
    private BaseState state;
    private boolean isActive = false;
    /**
     * Null for a top-level state, so a walk up the hierarchy stops here.
     */
    private StateInfo parent;

    public StateInfo getParent() {
        return parent;
    }

    public BaseState getState() {
        return state;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setParent(StateInfo parent) {
        this.parent = parent;
    }

    public void setState(BaseState state) {
        this.state = state;
    }

    /**
     * The default message for the toString() method
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("state=");
        sb.append(state);
        sb.append(",isActive=");
        sb.append(isActive);
        sb.append(",parent=");
        // A top-level state has no parent, so nothing follows "parent=".
        if (parent != null) {
            sb.append(parent.state);
        }
        return sb.toString();
    }
}
