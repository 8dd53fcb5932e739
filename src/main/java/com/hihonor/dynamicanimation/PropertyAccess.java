package com.hihonor.dynamicanimation;

/**
 * Reads and writes the animated float property of an object (for example a view's translation).
 *
 * @param <T> the type of the object
 */
public abstract class PropertyAccess<T> {
    /**
     * Reads the property.
     *
     * @param object the object
     * @return the value
     */
    public abstract float getValue(T object);

    /**
     * Writes the property.
     *
     * @param object the object
     * @param value the new value
     */
    public abstract void setValue(T object, float value);
}
