/*
 * Fills the keyAttestation and deviceCertificate fields of a JSON request body in place from the
 * first two chain entries. The body is left untouched when it is null or the chain has fewer than
 * two certificates, and any further certificates are ignored.
 */
package app.pki;

import com.hihonor.basemodule.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the device's attestation and device certificate to a request body, when it has them.
 */
public final class PkiDataInjector {
    private static final String TAG = "PkiDataInjector";

    private PkiDataInjector() {
    }

    public static void addPkiParams(JSONObject json) {
        String[] chain = OemCertificateManager.getInstance().getCertChain();
        if (json == null || chain == null || chain.length < 2) {
            return;
        }
        try {
            json.put("keyAttestation", chain[0]);
            json.put("deviceCertificate", chain[1]);
        } catch (JSONException e) {
            // If the second put fails after the first succeeded, the body keeps keyAttestation
            // alone.
            LogUtil.logError(TAG, "addPkiParams " + e.getMessage());
        }
    }
}
