// Stand-in for the REST server's TLS identity: a certificate for api.example made at start, and the trust store the run is given.
package com.drareren.startechup.key4lead.stubs.server

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.KeyPair
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.concurrent.TimeUnit
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/**
 * The certificate is made once per JVM and kept (as PKCS12) in a system property, so a copy of this
 * class in another class loader (Robolectric gives each sandbox its own) serves the same one, and
 * an OkHttp client built earlier in the JVM keeps trusting it.
 */
internal object ServerIdentity {
    private const val IDENTITY_PROPERTY = "key4lead.stubs.server.identity"
    private const val TRUST_STORE = "javax.net.ssl.trustStore"
    private const val TRUST_STORE_PASSWORD = "javax.net.ssl.trustStorePassword"
    private const val TRUST_STORE_TYPE = "javax.net.ssl.trustStoreType"
    private val identityPassword = "stand-in".toCharArray()

    @Synchronized
    fun serverCertificates(host: String): HandshakeCertificates {
        val held = load(host) ?: make(host)
        writeTrustStore(held.certificate())
        return HandshakeCertificates.Builder().heldCertificate(held).build()
    }

    private fun make(host: String): HeldCertificate {
        val held = HeldCertificate.Builder()
            .commonName(host)
            .addSubjectAlternativeName(host)
            .duration(1, TimeUnit.DAYS)
            .build()
        val keyStore = KeyStore.getInstance("PKCS12")
        keyStore.load(null, null)
        keyStore.setKeyEntry(host, held.keyPair().private, identityPassword, arrayOf(held.certificate()))
        val bytes = ByteArrayOutputStream()
        keyStore.store(bytes, identityPassword)
        System.setProperty(IDENTITY_PROPERTY, Base64.getEncoder().encodeToString(bytes.toByteArray()))
        return held
    }

    private fun load(host: String): HeldCertificate? {
        val encoded = System.getProperty(IDENTITY_PROPERTY) ?: return null
        val keyStore = KeyStore.getInstance("PKCS12")
        keyStore.load(ByteArrayInputStream(Base64.getDecoder().decode(encoded)), identityPassword)
        val certificate = keyStore.getCertificate(host) as X509Certificate
        val key = keyStore.getKey(host, identityPassword) as PrivateKey
        return HeldCertificate(KeyPair(certificate.publicKey, key), certificate)
    }

    /**
     * Writes the certificate to the trust store file named by javax.net.ssl.trustStore (a temporary
     * file when the run names none), which the JVM's default TrustManagerFactory reads.
     */
    private fun writeTrustStore(certificate: X509Certificate) {
        val path = System.getProperty(TRUST_STORE)
            ?: File.createTempFile("api-truststore", ".p12").apply { deleteOnExit() }.path
        val password = System.getProperty(TRUST_STORE_PASSWORD) ?: "changeit"
        val type = System.getProperty(TRUST_STORE_TYPE) ?: "PKCS12"
        System.setProperty(TRUST_STORE, path)
        System.setProperty(TRUST_STORE_PASSWORD, password)
        System.setProperty(TRUST_STORE_TYPE, type)

        val trustStore = KeyStore.getInstance(type)
        trustStore.load(null, null)
        trustStore.setCertificateEntry("api-stand-in", certificate)
        val file = File(path)
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { trustStore.store(it, password.toCharArray()) }
    }
}
