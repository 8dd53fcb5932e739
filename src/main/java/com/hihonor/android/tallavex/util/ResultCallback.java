package com.hihonor.android.tallavex.util;

import java.util.Map;

/**
 * Answer of a server request: the response body with its extra data, or a failure code.
 */
public interface ResultCallback {
    void onResult(Map<String, String> extraData, String result);

    void onFailure(int result);
}
