package com.hihonor.android.tallavex.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;

/**
 * The device's attested key for server requests: a key in the Android keystore whose certificate
 * chain proves it; the chain is sent as the key attestation (leaf) and the rest of the chain.
 */
public final class PkiCertManager {
    private static final String KEY_ALIAS = "tallavex_pki";

    private static final PkiCertManager INSTANCE = new PkiCertManager();

    private PkiCertManager() {
    }

    public static PkiCertManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return {key attestation, rest of the chain}, both Base64; null when the keystore cannot give them
     */
    public String[] getCertChain() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                createKey();
            }
            Certificate[] chain = keyStore.getCertificateChain(KEY_ALIAS);
            if (chain == null || chain.length < 2) {
                return null;
            }
            StringBuilder rest = new StringBuilder();
            for (int i = 1; i < chain.length; i++) {
                rest.append(i > 1 ? "," : "").append(Base64.encodeToString(chain[i].getEncoded(), Base64.NO_WRAP));
            }
            return new String[] {Base64.encodeToString(chain[0].getEncoded(), Base64.NO_WRAP), rest.toString()};
        } catch (GeneralSecurityException | IOException e) {
            OucLog.warn("PkiCertManager", "no certificate chain: " + e.getMessage());
            return null;
        }
    }

    public boolean isPkiInfoOk() {
        return getCertChain() != null;
    }

    private static void createKey() throws GeneralSecurityException {
        byte[] challenge = new byte[16];
        new SecureRandom().nextBytes(challenge);
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        generator.initialize(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_SIGN)
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setAttestationChallenge(challenge)
                .build());
        generator.generateKeyPair();
    }
}
