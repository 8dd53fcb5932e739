/*
 * Keeps the retryable install error codes in an unmodifiable list, so callers can only test
 * membership, for example RETRY_ERROR_CODES.contains(-338), and add or remove throws
 * UnsupportedOperationException.
 */
package app.update.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Install error codes.
 */
public final class ErrorCodes {
    /**
     * Failures of copying or preloading files (-337 preset copy, -338 resource copy, -340 preload
     * check), not of a bad package: the install is recorded to be tried again.
     */
    public static final List<Integer> RETRY_ERROR_CODES = Collections.unmodifiableList(Arrays.asList(-337, -338, -340));

    private ErrorCodes() {
    }
}
