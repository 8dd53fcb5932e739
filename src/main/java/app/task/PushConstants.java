/*
 * Holder class that cannot be instantiated because its constructor is private.
 */
package app.task;

/**
 * Push constants
 */
public final class PushConstants {
    private PushConstants() {}
}
