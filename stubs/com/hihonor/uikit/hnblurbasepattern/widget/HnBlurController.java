// Stand-in for the UI kit's blur controller (com.hihonor.uikit.hnblurbasepattern.widget.HnBlurController),
// which the tree holds under no name: without blur it keeps the mask colour and asks for a divider
// under the bar.
package com.hihonor.uikit.hnblurbasepattern.widget;

/** Stand-in for the UI kit's blur controller. */
public class HnBlurController {
    private int bottomMaskColor;

    public boolean isDrawBottomDivider() {
        return true;
    }

    /** The colour laid over the content under the bottom bar. */
    public void setBottomBlurMaskColor(int color, boolean animate) {
        bottomMaskColor = color;
    }

    int getBottomBlurMaskColor() {
        return bottomMaskColor;
    }
}
