/*
 * Turns a result string and success flag into an object of the given type.
 */
package com.hihonor.nps.network;

import java.lang.reflect.Type;

public interface ResponseParser {
    Object parse(Type type, String result, boolean isSuccess) throws Throwable;
}
