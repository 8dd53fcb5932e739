/*
 * resolve is the identity: it returns its argument unchanged, null included, so callers load
 * exactly the name they pass.
 */
package com.hihonor.nps.util;

/**
 * The class to load for a class name given to the reflection helpers: the vendor's classes are
 * found under the names the code gives.
 */
final class ClassNameResolver {
    private ClassNameResolver() {
    }

    static String resolve(String className) {
        return className;
    }
}
