/*
 * A checked exception that carries only a message about a scene or parameter that cannot be used.
 */
package com.hihonor.hnanimscene;

/**
 * A scene or one of its parameters is missing or cannot be read as the asked type.
 */
public class ParameterInvalidException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParameterInvalidException(String message) {
        super(message);
    }
}
