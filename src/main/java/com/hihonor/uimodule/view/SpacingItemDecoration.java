/*
 * Adds fixed gaps between RecyclerView items. In horizontal mode each item except the last gets
 * the gap on its trailing side: right in left-to-right layouts, left in right-to-left layouts. In
 * vertical mode every item, including the last, gets the gap below it.
 */
package com.hihonor.uimodule.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uimodule.utils.UiAdaptUtils;

import ouc.update.UpdateServiceHelper;

/**
 * 自定义Item之间的间距
 *
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final boolean horizontal;

    public SpacingItemDecoration (final int spacing, final boolean isHorizontal) {
        this.spacing = spacing;
        horizontal = isHorizontal;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position get no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // With no adapter the count stays 0, so isLast compares against -1 and no item counts as
        // last.
        int itemCount = 0;
        if (parent.getAdapter() != null) {
            itemCount = parent.getAdapter().getItemCount();
        }
        boolean isLast = position == itemCount - 1;
        if (horizontal) {
            // In right-to-left layouts the trailing side is the left edge. Example: three items
            // with spacing 8 give left offsets 8, 8 and 0.
            if (UiAdaptUtils.isRtlLayout(UpdateServiceHelper.getApplication())) {
                outRect.left = isLast ? 0 : spacing;
            } else {
                outRect.right = isLast ? 0 : spacing;
            }
        } else {
            // Vertical mode ignores isLast, so the last item also gets bottom spacing.
            outRect.bottom = spacing;
        }
    }
}
