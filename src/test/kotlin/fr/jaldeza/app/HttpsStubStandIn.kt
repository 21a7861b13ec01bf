package fr.jaldeza.app

import java.io.File
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/** Starts stubs/ign-geocoding on loopback and points the app at it (proxy setting + its trust store) until close(). */
fun IgnGeocodingStandIn() = HttpsStubStandIn("stubs/ign-geocoding", "IgnGeocodingStub.java", "data.geopf.fr.p12")

/** Starts stubs/bdpm on loopback and points the app at it (proxy setting + its trust store) until close(). */
fun BdpmStandIn() = HttpsStubStandIn("stubs/bdpm", "BdpmStub.java", "base-donnees-publique.p12")

/** Starts the HTTPS proxy stub [source] of [stubDir] on loopback and points the app at it (proxy setting + [trustStore]) until close(). */
class HttpsStubStandIn(stubDir: String, source: String, trustStore: String) : AutoCloseable {
    private val dir = File(stubDir).absoluteFile
    // Runs the stub's source file directly with the test JVM's own java. The stub reports its port
    // on its first output line.
    private val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-Dstub.dir=$dir", File(dir, source).path, "0")
        .redirectErrorStream(true).start()
    // Saved before anything is replaced, so close() can restore it.
    private val previousFactory: SSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
    // Blocks until the stub's first line. A stub that exits first gives null and fails here. "PORT
    // 8443" gives 8443.
    val port: Int = process.inputStream.bufferedReader().readLine()?.removePrefix("PORT ")?.toIntOrNull() ?: error("stand-in did not start")

    init {
        // Every HTTPS call of the app goes through the loopback stub. That only works once the
        // stub's certificate is trusted, done next.
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", port.toString())
        val trust = KeyStore.getInstance("PKCS12").apply { File(dir, trustStore).inputStream().use { load(it, "jaldeza".toCharArray()) } }
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trust) }
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, factory.trustManagers, null) }.socketFactory)
    }

    override fun close() {
        System.clearProperty("https.proxyHost")
        System.clearProperty("https.proxyPort")
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory)
        // Does not wait for the process to end.
        process.destroy()
    }
}
