/*
 * Checks TLS server chains against the system trust store first, then against one stored SHA-256
 * fingerprint. PinningTrustManager fingerprints the chain, lets decide choose an outcome and
 * records it in lastDecision. Its hostname verifier reads that recorded value, so it depends on
 * checkServerTrusted having run first. With no pin and pairing enabled, an unknown chain is
 * accepted and exposed as learned.
 */
package de.lorroro.fahrer

import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** SHA-256-Fingerabdruck-Pinning. */
object CertPinning {

    private val systemTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's default trusted certificates.
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    /** Rein und ohne Seiteneffekte. */
    fun decide(
        systemTrusted: Boolean,
        pinned: String,
        chain: List<String>,
        pairing: Boolean,
    ): Decision = when {
        systemTrusted -> Decision.SYSTEM_TRUSTED
        // The pin may match any certificate in the chain.
        pinned.isNotEmpty() && pinned in chain -> Decision.PIN_MATCH
        // Pairing only applies while nothing is pinned.
        pinned.isEmpty() && pairing && chain.isNotEmpty() -> Decision.PAIR
        else -> Decision.REJECT
    }

    fun fingerprint(cert: X509Certificate): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(cert.encoded)
        // 32 digest bytes become 32 uppercase hex pairs joined by colons, 95 characters.
        return digest.joinToString(":") { "%02X".format(it) }
    }

    /** Kurze, vorlesbare Form (erste 4 Bytes). */
    fun short(fingerprint: String): String =
        fingerprint.split(":").take(4).joinToString(" ")

    class PinningTrustManager(
        private val pinned: String,
        private val pairing: Boolean,
    ) : X509TrustManager {
        @Volatile var lastDecision: Decision? = null
            private set
        // Set only by a PAIR decision and stays empty otherwise.
        @Volatile var learned: String = ""
            private set

        /** Gepinnte oder gerade gekoppelte Zertifikate werden nicht gegen den Hostnamen geprüft. */
        val hostnameVerifier = HostnameVerifier { host, session ->
            when (lastDecision) {
                Decision.PIN_MATCH, Decision.PAIR -> true
                else -> HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)
            }
        }

        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) =
            throw CertificateException("Nicht unterstützt")

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
            val systemTrusted = try {
                systemTrustManager.checkServerTrusted(chain, authType)
                true
            } catch (_: Throwable) {
                false
            }
            val fps = chain.map { fingerprint(it) }
            val decision = decide(systemTrusted, pinned, fps, pairing)
            // Stored before the REJECT throw, so the outcome stays visible after a failed
            // handshake.
            lastDecision = decision
            when (decision) {
                Decision.SYSTEM_TRUSTED, Decision.PIN_MATCH -> Unit
                Decision.PAIR -> {
                    // Pairing still rejects expired or not-yet-valid certificates.
                    chain.forEach { it.checkValidity() }
                    // The last chain entry is learned, whereas PIN_MATCH accepts the pin at any
                    // position.
                    learned = fps.last()
                }
                Decision.REJECT -> throw CertificateException(
                    if (pinned.isEmpty()) "Unbekanntes Zertifikat"
                    else "Zertifikat des Servers hat sich geändert",
                )
            }
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> =
            systemTrustManager.acceptedIssuers

        fun sslSocketFactory(): SSLSocketFactory {
            val ctx = SSLContext.getInstance("TLS")
            // This is the only trust manager installed, so every server check on these sockets
            // goes through checkServerTrusted.
            ctx.init(null, arrayOf<TrustManager>(this), null)
            return ctx.socketFactory
        }
    }

    enum class Decision { SYSTEM_TRUSTED, PIN_MATCH, PAIR, REJECT }
}
