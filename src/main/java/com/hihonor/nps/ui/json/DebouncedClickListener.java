/*
 * Wraps View.OnClickListener so subclasses get onDebouncedClick only when ClickFilter does not
 * flag the view as a repeated click.
 */
package com.hihonor.nps.ui.json;

import android.view.View;

import com.hihonor.nps.util.ClickFilter;

public abstract class DebouncedClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (!ClickFilter.isDoubleClickView(v)) {
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
