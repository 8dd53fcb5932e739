/*
 * Builds the JSON extra that goes into an app install report.
 */
package reporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra part of an app install report.
 */
public final class ReportHelper {
    private ReportHelper() {
    }

    /**
     * {"extType":..,"pkg":..,"split":..} of a cloud ROM app; a null split is left out.
     */
    public static String buildReportExtra(int extType, String pkg, String splitName) {
        try {
            // Example: (2, "p", null) gives {"extType":2,"pkg":"p"}. If building fails, the method
            // returns an empty string.
            JSONObject extra = new JSONObject().put("extType", extType).put("pkg", pkg);
            if (splitName != null) {
                extra.put("split", splitName);
            }
            return extra.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
