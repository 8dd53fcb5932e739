/*
 * Maps an X509 certificate to another certificate, or to null.
 */
package cert

import java.security.cert.X509Certificate

interface CertificateCleaner {
    fun clean(cert: X509Certificate): X509Certificate?
}
