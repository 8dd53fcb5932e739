package com.hihonor.basemodule.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.function.Predicate;
import java.util.function.Supplier;

public class RetryUtils {
    // Calls the supplier up to retryCount + 1 times and returns the last value obtained.
    @Nullable public static <T> T retryUntil(@NonNull Supplier<T> supplier, @NonNull Predicate<T> predicate, int retryCount) {
        T result = (T) null;
        for (int attempt = 0; attempt < retryCount + 1; attempt++) {
            result = supplier.get();
            if (predicate.test(result)) {
                break;
            }
        }
        return result;
    }
}
