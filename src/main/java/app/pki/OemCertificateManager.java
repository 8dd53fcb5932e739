/*
 * Reads the certificate chain stored under one fixed alias in the Android key store and returns it
 * as Base64 strings, which the other PKI helpers in this package check and copy into request
 * bodies. The class is a stateless eager singleton. Each getCertChain call reloads the key store,
 * so the result always follows the store's current contents and nothing is cached between calls.
 */
package app.pki;

import android.util.Base64;

import com.hihonor.basemodule.log.LogUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

/**
 * The device's key attestation certificate chain, read from the Android key store, which update
 * requests carry so the server can tell a genuine device.
 */
public final class OemCertificateManager {
    private static final String TAG = "OemCertificateManager";

    private static final String KEY_STORE = "AndroidKeyStore";

    private static final String KEY_ALIAS = "ouc_device_attestation";

    private static final OemCertificateManager INSTANCE = new OemCertificateManager();

    private OemCertificateManager() {
    }

    public static OemCertificateManager getInstance() {
        return INSTANCE;
    }

    /**
     * The chain as Base64 DER strings, leaf first, or null when the device holds none.
     */
    public String[] getCertChain() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            // The Android key store must be loaded before any lookup, and it takes no stream or
            // password, hence null.
            keyStore.load(null);
            // Null when no entry exists under the alias, so a device without the attestation key
            // gets null rather than an empty array.
            Certificate[] chain = keyStore.getCertificateChain(KEY_ALIAS);
            if (chain == null) {
                return null;
            }
            String[] encoded = new String[chain.length];
            for (int i = 0; i < chain.length; i++) {
                // NO_WRAP keeps each DER certificate on a single line with no line breaks, so the
                // strings can go into JSON fields as they are.
                encoded[i] = Base64.encodeToString(chain[i].getEncoded(), Base64.NO_WRAP);
            }
            return encoded;
        } catch (GeneralSecurityException | IOException e) {
            // Key store and encoding failures are not rethrown, so callers see the same null as
            // for a missing chain.
            LogUtil.logWarn(TAG, "no certificate chain: " + e.getMessage());
            return null;
        }
    }
}
