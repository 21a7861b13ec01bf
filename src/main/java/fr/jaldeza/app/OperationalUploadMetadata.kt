/*
 * Holds descriptive fields for one upload as a Serializable value; every field is required, since
 * none has a default.
 */
package fr.jaldeza.app

import java.io.Serializable

data class OperationalUploadMetadata(
    val documentType: String,
    val vehicle: String,
    val registration: String,
    val controlledAt: String,
    val controller: String,
    val anomaliesCount: Int,
) : Serializable {
    companion object {
        const val serialVersionUID: Long = 1L
    }
}
