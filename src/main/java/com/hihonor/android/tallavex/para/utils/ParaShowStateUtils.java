/*
 * Reduces all stored components to one display state by scanning PRIORITY in order and returning
 * the first state that any component has.
 */
package com.hihonor.android.tallavex.para.utils;

import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;

import java.util.List;

/**
 * The one state the para screens show for all stored components, taken from their download
 * states: the most pressing state present wins (installing, downloading, paused, not started,
 * downloaded, ..., installed). A component downloading (2) shows as 1. No components: 0.
 */
public final class ParaShowStateUtils {
    /**
     * Earlier entries win: components in states 8 and 2 give 1, because 2 comes before 8 and is
     * shown as 1. A state not in this table never matches, and when nothing matches the result is
     * 0.
     */
    private static final int[] PRIORITY = {7, 2, 1, 10, 0, 5, 11, 4, 9, 8};

    private ParaShowStateUtils() {
    }

    public static int getParaShowState() {
        List<ParaComponent> components = ParaInfoManager.getInstance().getAllComponents();
        for (int state : PRIORITY) {
            for (ParaComponent component : components) {
                if (component.getDownloadState() == state) {
                    return state == 2 ? 1 : state;
                }
            }
        }
        return 0;
    }
}
