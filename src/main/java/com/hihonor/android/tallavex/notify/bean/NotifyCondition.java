/*
 * A plain holder filled through setters. Only id can be read back through this class, and type,
 * property, oper and value are stored exactly as given, with no parsing or checks.
 */
package com.hihonor.android.tallavex.notify.bean;

/**
 * A condition of the custom notify policy: a device property compared with a value.
 */
public class NotifyCondition {
    private int id;

    private String type;

    private String property;

    private String oper;

    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setOper(String oper) {
        this.oper = oper;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
