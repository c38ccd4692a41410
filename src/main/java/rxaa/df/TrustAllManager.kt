/*
 * Implements X509TrustManager by forwarding every check to the platform's default trust manager.
 * That manager is built lazily on first use from the default algorithm.
 */
package rxaa.df

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class TrustAllManager : X509TrustManager {
    private val defaultManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // Passing a null KeyStore makes the factory load the system's default trusted
        // certificates.
        factory.init(null as KeyStore?)
        // first() throws NoSuchElementException if the factory offers no X509 manager.
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
        // Exceptions from the default manager propagate unchanged, so a chain is rejected exactly
        // when the default manager rejects it.
        defaultManager.checkClientTrusted(chain, authType)
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
        defaultManager.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate>? {
        return defaultManager.acceptedIssuers
    }
}
