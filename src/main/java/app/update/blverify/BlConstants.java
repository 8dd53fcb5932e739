/*
 * Holds the shared value that bl version lookups return when a property is unset; the class is
 * never instantiated.
 */
package app.update.blverify;

/**
 * Constants of the bl version lookups.
 */
public final class BlConstants {
    /**
     * What a version property or version lookup gives when it is unset: the empty string.
     */
    public static final String cachedValue = "";

    private BlConstants() {
    }
}
