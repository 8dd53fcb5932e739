/*
 * Keeps the four parts of a rule as strings. The expression is not parsed and order and levelOrder
 * are not converted to numbers, so every evaluation and comparison happens outside this class.
 */
package com.hihonor.android.tallavex.notify.bean;

/**
 * A rule of the custom notify policy: when its expression holds, the tip and level order it names apply.
 */
public class NotifyRule {
    private String expression;

    private String levelOrder;

    private String order;

    private String tipId;

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setLevelOrder(String levelOrder) {
        this.levelOrder = levelOrder;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setTipId(String tipId) {
        this.tipId = tipId;
    }
}
