package com.hihonor.tallavex.mvp.widget.menu;

/**
 * Popup menu utils.
 */
public final class PopupMenuUtils {
}
