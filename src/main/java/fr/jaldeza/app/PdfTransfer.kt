/*
 * Moves PDF bytes in 64 KiB steps: consumeCiphertext encrypts a stream into callbacks,
 * writePdfPayload writes an in-memory payload with progress, and configurePdfStreaming sets up
 * chunked upload. consumeCiphertext zeroes its read buffer and each ciphertext chunk after use.
 */
package fr.jaldeza.app

import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import javax.crypto.Cipher

internal const val MAX_UPLOAD_PDF_BYTES = 25 * 1024 * 1024
internal const val PDF_TRANSFER_BUFFER_BYTES = 64 * 1024

internal inline fun consumeCiphertext(
    input: InputStream,
    cipher: Cipher,
    consume: (ByteArray) -> Unit
) {
    val buffer = ByteArray(PDF_TRANSFER_BUFFER_BYTES)
    try {
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            if (read == 0) continue
            // update returns null when a block cipher holds too few bytes for a block, and nothing
            // is consumed then.
            cipher.update(buffer, 0, read)?.let { encrypted ->
                try {
                    consume(encrypted)
                } finally {
                    encrypted.fill(0)
                }
            }
        }
        // After end of stream, doFinal flushes buffered bytes and padding, and its result can be
        // empty.
        val final = cipher.doFinal()
        try {
            consume(final)
        } finally {
            final.fill(0)
        }
    } finally {
        buffer.fill(0)
    }
}

/** Le PDF est streamé par fragments, sans suivre les redirections. */
internal fun configurePdfStreaming(connection: HttpURLConnection) {
    connection.setChunkedStreamingMode(PDF_TRANSFER_BUFFER_BYTES)
    connection.instanceFollowRedirects = false
}

/** La progression est signalée par paliers d'au moins 5 %, et toujours à 100 %. */
internal inline fun writePdfPayload(
    output: OutputStream,
    payload: PdfTransferPayload,
    progress: (Int) -> Unit
) {
    var sent = 0
    var reportedPercent = -1
    while (sent < payload.bytes.size) {
        val count = minOf(PDF_TRANSFER_BUFFER_BYTES, payload.bytes.size - sent)
        output.write(payload.bytes, sent, count)
        sent += count
        val percent = ((sent.toLong() * 100L) / payload.bytes.size.toLong()).toInt()
        // A 1 MiB payload gains 6.25 % per 64 KiB chunk, so 6, 12, 18 … 100 are each reported.
        if (percent == 100 || percent >= reportedPercent + 5) {
            reportedPercent = percent
            progress(percent)
        }
    }
}
