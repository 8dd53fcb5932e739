// Stand-in for the UI kit's blur callback (com.hihonor.uikit.hnblurbasepattern.widget.HnBlurCallBack),
// which the tree holds under no name: told whether the bars over the content are blurred.
package com.hihonor.uikit.hnblurbasepattern.widget;

/** Stand-in for the UI kit's blur callback. */
public interface HnBlurCallBack {
    void topBlurEnabled();

    void topBlurDisabled();

    void bottomBlurEnabled();

    void bottomBlurDisabled();
}
