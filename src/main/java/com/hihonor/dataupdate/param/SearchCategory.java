/*
 * Maps the int searchCategory sent by clients to a category: 1 for para modules, 2 for resources.
 */
package com.hihonor.dataupdate.param;

import java.util.Arrays;
import java.util.Optional;

/**
 * What a search request asks for: para modules or resources.
 */
public enum SearchCategory {
    PARA_CATEGORY(1),
    RES_CATEGORY(2);

    public final int value;

    SearchCategory(int value) {
        this.value = value;
    }

    /**
     * The category with this value, if any.
     */
    public static Optional<SearchCategory> getByValue(int value) {
        // Linear scan over the two constants; any other value, such as 0, yields an empty
        // Optional.
        return Arrays.stream(values()).filter(c -> c.value == value).findFirst();
    }
}
