// Stand-in for the UI kit's blur controller (com.hihonor.uikit.hnblurbasepattern.widget.HnBlurController),
// which the tree holds under no name: without blur it only asks for a divider
// under the bar.
package com.hihonor.uikit.hnblurbasepattern.widget;

/** Stand-in for the UI kit's blur controller. */
public class HnBlurController {
    public boolean isDrawBottomDivider() {
        return true;
    }

    /** The colour laid over blurred content; without blur there is nothing to tint. */
    public void setBottomBlurMaskColor(int color, boolean animate) {
    }
}
