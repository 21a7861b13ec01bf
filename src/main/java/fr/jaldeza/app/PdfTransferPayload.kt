/*
 * Holds the caller's array itself, not a copy, so close wipes it. authenticated is the only
 * constructor path and accepts 1 byte to 25 MiB. The hex checksum is computed once at
 * construction.
 */
package fr.jaldeza.app

import java.io.Closeable
import java.security.MessageDigest

/**
 * PDF prêt à l'envoi, accompagné de son empreinte SHA-256.
 *
 * [close] efface les octets.
 */
internal class PdfTransferPayload private constructor(val bytes: ByteArray) : Closeable {
    val checksum: String = MessageDigest.getInstance("SHA-256")
        .digest(bytes)
        .joinToString("") { "%02x".format(it) }

    override fun close() {
        bytes.fill(0)
    }

    companion object {
        fun authenticated(bytes: ByteArray): PdfTransferPayload {
            // Rejected arrays are zeroed before the exception is thrown.
            if (bytes.isEmpty() || bytes.size > MAX_UPLOAD_PDF_BYTES) {
                bytes.fill(0)
                throw IllegalArgumentException("PDF vide ou trop volumineux (maximum 25 Mo).")
            }
            return PdfTransferPayload(bytes)
        }
    }
}
