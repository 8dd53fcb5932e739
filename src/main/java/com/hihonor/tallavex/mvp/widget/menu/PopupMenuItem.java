/*
 * Plain data for one popup menu row: its menu id, the title shown, and whether a tip dot appears.
 */
package com.hihonor.tallavex.mvp.widget.menu;

/**
 * Popup menu item.
 *
 */
public class PopupMenuItem {
    public int id; // 菜单ID

    public String title; // 标题

    public boolean hasTip; // 是否需要显示提示

    public PopupMenuItem(int id, String title, boolean hasTip) {
        this.id = id;
        this.title = title;
        this.hasTip = hasTip;
    }
}
