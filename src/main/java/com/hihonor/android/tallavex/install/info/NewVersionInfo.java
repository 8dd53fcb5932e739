package com.hihonor.android.tallavex.install.info;

/**
 * One package of the version to install, as the installers receive them.
 */
public class NewVersionInfo {
}
