/*
 * Defines two shared integer defaults, an id and a type, both set to zero.
 */
package com.hihonor.characterupdateservice;

public class DefaultConstants {
    /**
     * default id
     */
    public static final int DEFAULT_ID = 0;

    /**
     * default type
     */
    public static final int DEFAULT_TYPE = 0;
}
