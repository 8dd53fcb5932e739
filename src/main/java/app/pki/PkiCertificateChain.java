/*
 * Reports PKI support only when the key store chain holds at least two certificates, the
 * attestation and device entries that PkiDataInjector reads from indexes 0 and 1.
 */
package app.pki;

/**
 * Whether the device can prove itself with a certificate chain (attestation and device
 * certificate).
 */
public final class PkiCertificateChain {
    private static final int MIN_CHAIN_LENGTH = 2;

    private PkiCertificateChain() {
    }

    public static boolean isPkiSupported() {
        String[] chain = OemCertificateManager.getInstance().getCertChain();
        return chain != null && chain.length >= MIN_CHAIN_LENGTH;
    }
}
