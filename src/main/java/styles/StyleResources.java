/*
 * Exposes an R.styleable array through a nested Styleable class, so view code reads its custom
 * attributes from this one place.
 */
package styles;

import com.hihonor.ouc.R;

/**
 * Attribute sets of the app's own views, by view name.
 */
public final class StyleResources {
    private StyleResources() {
    }

    /** Styleable arrays; an attribute's index is its place in the array. */
    public static final class Styleable {
        /** 0: autoLoadColumns, 1: autoLoadEnabled. */
        public static final int[] AutoLoadDataRecyclerView = R.styleable.AutoLoadDataRecyclerView;

        private Styleable() {
        }
    }
}
