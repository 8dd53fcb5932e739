package com.hihonor.tallavex.tv.ui;

import com.hihonor.android.tallavex.ui.activities.BaseOucActivity;

/**
 * Base of the TV update screens. It joins them to the updater's list of open screens, so a
 * restart of the flows closes them too.
 */
public class BaseActivity extends BaseOucActivity {
}
