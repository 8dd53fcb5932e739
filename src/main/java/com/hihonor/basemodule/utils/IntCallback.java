/*
 * Callback interface with a single method that receives a new int value.
 */
package com.hihonor.basemodule.utils;

public interface IntCallback {
    void onChanged(int valueNew);
}
