/*
 * Receives a chain's result: passed is true with a null checker, or false with the checker whose
 * condition failed (null when the list was empty).
 */
package com.hihonor.basemodule.checker;

import androidx.annotation.Nullable;

public interface CheckCallback {
    void onResult(boolean passed, @Nullable ConditionChecker failedChecker);
}
