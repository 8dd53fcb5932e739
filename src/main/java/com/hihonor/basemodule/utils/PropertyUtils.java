package com.hihonor.basemodule.utils;

/**
 * OEM info access under the name the auth code uses; OvmodeStateReader does the work.
 */
public class PropertyUtils extends OvmodeStateReader {
}
