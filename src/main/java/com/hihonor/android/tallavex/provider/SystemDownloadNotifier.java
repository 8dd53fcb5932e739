/*
 * Inherits all of DownloadNotifier's behaviour unchanged, since it overrides nothing.
 */
package com.hihonor.android.tallavex.provider;

import android.content.Context;

/**
 * The download notifier used when the system's notification style is wanted: one progress
 * notification per running download.
 */
public class SystemDownloadNotifier extends DownloadNotifier {
    public SystemDownloadNotifier(Context context) {
        super(context);
    }
}
