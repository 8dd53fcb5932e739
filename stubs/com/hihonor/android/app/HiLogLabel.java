// Stand-in for the phone vendor's framework class com.hihonor.android.app.HiLogLabel
// (type, domain and tag of a HiLog entry).
package com.hihonor.android.app;

public class HiLogLabel {
    public final int type;
    public final int domain;
    public final String tag;

    public HiLogLabel(int type, int domain, String tag) {
        this.type = type;
        this.domain = domain;
        this.tag = tag;
    }
}
