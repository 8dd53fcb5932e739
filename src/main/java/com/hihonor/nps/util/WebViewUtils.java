/*
 * Checks once, when the class loads, whether a WebView provider package is present, and can search
 * a view tree for a view tagged "fake webView".
 */
package com.hihonor.nps.util;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.hihonor.basemodule.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("WebViewApiAvailability")
public class WebViewUtils {

    /**
     * Starts true and is set false when no provider package is reported or the lookup throws, for
     * example where the method is unavailable.
     */
    private static boolean hasWebViewPackage = true;

    static {
        try {
            PackageInfo webViewPackageInfo = WebView.getCurrentWebViewPackage();
            if (webViewPackageInfo == null) {
                hasWebViewPackage = false;
            }
        } catch (Throwable throwable) {
            LogUtil.logError("NPS_OUC", "LayoutInflaterFactoryDelegate");
            hasWebViewPackage = false;
        }
    }


    private static void findFakeWebView(View view, List<Integer> findStatus) {
        // The list works as a found flag shared across the recursion; once it has an entry, the
        // rest of the tree is skipped.
        if (!findStatus.isEmpty()) {
            return;
        }
        // Calling equals on the literal tolerates views with a null tag.
        if ("fake webView".equals(view.getTag())) {
            findStatus.add(1);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findFakeWebView(((ViewGroup) view).getChildAt(i), findStatus);
            }
        }
    }

    public static boolean containsFakeWebView(View root) {
        List<Integer> findStatus = new ArrayList<>();
        // The search is depth-first from root, and root itself is checked too.
        findFakeWebView(root, findStatus);
        return !findStatus.isEmpty();
    }

    public static boolean hasWebView() {
        return hasWebViewPackage;
    }
}
