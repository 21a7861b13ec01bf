/*
 * Describes one queued send of a PDF report with its BilanData to a destination. It carries retry
 * state (attempt count, last error, next attempt time, attention flag) and optional operational,
 * checksum, shift and hospital metadata, and is Serializable.
 */
package fr.jaldeza.app

import java.io.Serializable

internal data class PendingSendEntry(

    val id: String,
    val destination: String,
    val pdfPath: String,
    val bilan: BilanData,
    val createdAt: Long,
    val attempts: Int = 0,
    val lastError: String = "",

    val operational: OperationalUploadMetadata? = null,
    val routeSheet: Boolean = false,
    val checksum: String? = null,
    val nextAttemptAt: Long = 0L,
    val requiresAttention: Boolean = false,

    val serviceShift: String? = null,
    val hospitalId: String? = null
) : Serializable {
    companion object {
        /**
         * Java serialization compares this value when reading; if it differs, deserializing stored
         * entries fails.
         */
        const val serialVersionUID: Long = -1621356750085111579L
    }
}
