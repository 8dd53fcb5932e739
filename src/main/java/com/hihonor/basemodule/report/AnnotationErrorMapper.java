/*
 * Builds lookup tables from ErrorInfo annotations on a class's fields and maps an error message to
 * its category and reason. Each string in an annotation's errorMsg array becomes a key in both
 * maps. A lookup tries an exact key first, then the first key found inside the message.
 */
package com.hihonor.basemodule.report;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AnnotationErrorMapper {
    private Map<String, String> categoryMap = new HashMap<>();
    private Map<String, String> reasonMap = new HashMap<>();

    /**
     * A null class leaves both maps empty, so every lookup returns "". A message listed on two
     * fields keeps whichever field getDeclaredFields returns last, and that order is not
     * specified.
     */
    public AnnotationErrorMapper(Class clazz) {
        if (clazz == null) {
            return;
        }
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(ErrorInfo.class)) {
                ErrorInfo errorInfo = field.getAnnotation(ErrorInfo.class);
                if (errorInfo != null) {
                    for (String error : errorInfo.errorMsg()) {
                        categoryMap.put(error, errorInfo.errorCategory());
                        reasonMap.put(error, errorInfo.errorReason());
                    }
                }
            }
        }
    }

    public String getCategory(String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) {
            return "";
        }
        if (categoryMap.containsKey(errorMsg)) {
            return categoryMap.get(errorMsg);
        }
        String contain = "";
        // HashMap iteration order is unspecified, so when several keys occur in the message, the
        // winner is not fixed. For example, keys "time" and "timeout" both match "timeout 5s".
        for (String error : categoryMap.keySet()) {
            if (errorMsg.contains(error)) {
                contain = error;
                break;
            }
        }
        if (TextUtils.isEmpty(contain)) {
            return "";
        } else {
            return categoryMap.get(contain);
        }
    }

    public String getReason(String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) {
            return "";
        }
        // Mirrors getCategory, but looks up reasonMap.
        if (reasonMap.containsKey(errorMsg)) {
            return reasonMap.get(errorMsg);
        }
        String contain = "";
        for (String error : reasonMap.keySet()) {
            if (errorMsg.contains(error)) {
                contain = error;
                break;
            }
        }
        if (TextUtils.isEmpty(contain)) {
            return "";
        } else {
            return reasonMap.get(contain);
        }
    }
}
