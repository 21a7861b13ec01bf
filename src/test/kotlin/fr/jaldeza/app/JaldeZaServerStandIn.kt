package fr.jaldeza.app

import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * Starts stubs/JaldeZaServerStub.java on loopback as the README does and points the app at it (proxy setting + its
 * trust store) until stop(); start() again serves the same data and certificate.
 */
internal class JaldeZaServerStandIn(val code: String = "12345678") {
    /**
     * Kept across stop() and start(), so a restarted stub finds the same data and certificate.
     */
    val dir: File = Files.createTempDirectory("jaldeza-server").toFile()
    private var process: Process? = null
    /**
     * Taken once at construction, so close() restores the original factory even after several
     * starts.
     */
    private val previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory()

    fun start(vararg settings: String) {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val started = ProcessBuilder(java, "stubs/JaldeZaServerStub.java", "--code", code, "--dir", dir.path, *settings).redirectErrorStream(true).start()
        // A stub that dies without output gives an empty line, which the check reports.
        val line = started.inputStream.bufferedReader().readLine().orEmpty()
        check(line.startsWith("READY ")) { "stand-in did not start: $line" }
        process = started
        System.setProperty("https.proxyHost", "127.0.0.1")
        // "READY 41234" gives 41234.
        System.setProperty("https.proxyPort", line.split(" ")[1])
        // Read only after READY, by which time the stub has written this file.
        val trusted = KeyStore.getInstance("PKCS12").apply { File(dir, "truststore.p12").inputStream().use { load(it, "changeit".toCharArray()) } }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }.socketFactory)
    }

    /** Stops the server; the app's settings stay, so its calls fail as with a server down. */
    fun stop() {
        process?.destroy()
        // Waits for the exit so a following start() does not meet the old process.
        process?.waitFor()
        process = null
    }

    fun close() {
        stop()
        System.clearProperty("https.proxyHost")
        System.clearProperty("https.proxyPort")
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory)
    }

    fun storedDocument(receiptId: String) = File(dir, "documents/$receiptId.pdf")
}
