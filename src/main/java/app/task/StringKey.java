/*
 * Wraps a string for use as a key, computing its hash once at construction and comparing keys by
 * exact class and string contents.
 */
package app.task;

import android.text.TextUtils;

import java.util.Arrays;

public class StringKey {

    public final int hash;

    /**
     * Key Value
     */
    public final String value;

    /**
     * Creates a key
     *
     * @param value Key Value
     */
    public StringKey(String value) {
        this.value = value;
        // The varargs call hashes a one-element array: 31 + value.hashCode(), or 31 for a null
        // value.
        this.hash = hashOf(value);
    }

    public static int hashOf(Object... values) {
        return Arrays.hashCode(values);
    }

    /**
     * Generates a StringKey instance
     *
     * @param value Key Value
     * @return StringKey
     */
    public static StringKey of(String value) {
        return new StringKey(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class check means a subclass instance never equals a StringKey;
        // TextUtils.equals treats two null values as equal.
        if (StringKey.class == obj.getClass()) {
            StringKey otherParam = (StringKey) obj;
            return TextUtils.equals(value, otherParam.value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
