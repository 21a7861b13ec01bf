/*
 * Performs one guarded HTTPS GET for address search, accepting only a fixed host and path. It
 * returns the status plus either the `Retry-After` seconds or the body. The connection is attached
 * to the cancellation token before use and is disconnected in `finally`. Body reading checks
 * cancellation between 8 KiB reads and enforces a 4-second deadline after the headers and a 256
 * KiB cap.
 */
package fr.jaldeza.app

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI

class IgnAddressTransport : AddressHttpTransport {
    override fun get(url: String, cancellation: AddressCancellation): AddressHttpReply {
        val uri = URI(url)
        // Any other URL throws `IllegalArgumentException`, which the search service reports as
        // unavailable.
        require(uri.scheme == "https" && uri.host == "data.geopf.fr" && uri.path == "/geocodage/search")
        val connection = (uri.toURL().openConnection() as HttpURLConnection)
        try {
            cancellation.attach(connection)
            connection.connectTimeout = 2_500
            connection.readTimeout = 3_000
            // Redirects are not followed, so a 3xx comes back as a non-200 status rather than
            // reaching another host.
            connection.instanceFollowRedirects = false
            connection.useCaches = false
            connection.setRequestProperty("Accept", "application/geo+json, application/json")
            connection.setRequestProperty("User-Agent", "JaldeZa-Address/1.0")
            val status = connection.responseCode
            if (status != 200) {
                // Only an integer `Retry-After` is parsed; an HTTP-date value gives null.
                return AddressHttpReply(status, retrySeconds = connection.getHeaderField("Retry-After")?.toLongOrNull())
            }
            val deadline = System.nanoTime() + 4_000_000_000L
            val body = connection.inputStream.use { input ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(8192)
                while (true) {
                    cancellation.check()
                    if (System.nanoTime() > deadline) throw IOException("Délai dépassé")
                    val count = input.read(buffer)
                    if (count < 0) break
                    if (output.size() + count > 256 * 1024) throw IOException("Réponse trop grande")
                    output.write(buffer, 0, count)
                }
                output.toString("UTF-8")
            }
            return AddressHttpReply(status, body)
        } finally {
            connection.disconnect()
        }
    }
}
