/*
 * Vertical layout that shows all of its children while expanded or forced open. While collapsed,
 * only the first TextView whose text equals firstText stays visible. Every change that can alter
 * what shows re-runs applyExpand over all children: a tap, forced expand, a new first text, or a
 * child added through addView(View).
 */
package com.hihonor.android.tallavex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical list of changelog texts that shows only its first text until tapped; forced expand
 * shows everything from the start.
 */
public class ExpandableLayout extends LinearLayout {
    private boolean isForcedExpand;

    private boolean isExpanded;

    private String firstText = "";

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A tap flips the user's expanded state. While forced expand is on, the flip is still kept
        // but nothing visible changes until forcing is turned off.
        setOnClickListener(view -> {
            isExpanded = !isExpanded;
            applyExpand();
        });
    }

    public void setForcedExpand(boolean isForcedExpand) {
        this.isForcedExpand = isForcedExpand;
        applyExpand();
    }

    /**
     * The text shown while collapsed.
     */
    public void setFirstText(String firstText) {
        // Null is stored as "", and an empty first text leaves every child visible.
        this.firstText = firstText == null ? "" : firstText;
        applyExpand();
    }

    @Override
    public void addView(View child) {
        // Only this one-argument overload re-applies visibility when a child is added.
        super.addView(child);
        applyExpand();
    }

    private void applyExpand() {
        boolean isShowAll = isForcedExpand || isExpanded;
        boolean isFirstShown = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the first matching TextView stays while collapsed. With children "A", "B", "A"
            // and firstText "A", the first child stays visible and the other two become GONE.
            // contentEquals compares characters only, so styled text with the same characters
            // matches too.
            boolean isFirst = !isFirstShown && child instanceof TextView
                    && firstText.contentEquals(((TextView) child).getText());
            isFirstShown |= isFirst;
            child.setVisibility(isShowAll || isFirst || firstText.isEmpty() ? VISIBLE : GONE);
        }
    }
}
