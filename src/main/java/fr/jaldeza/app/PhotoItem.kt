/*
 * Describes one captured photo: its category, file path, timestamp text, rotation and an optional
 * linked MedicalDocumentRecord.
 */
package fr.jaldeza.app

import java.io.Serializable

data class PhotoItem(
    val category: String,
    val path: String,
    val dateTime: String,
    val rotationDegrees: Int = 0,

    val medicalDocument: MedicalDocumentRecord? = null
) : Serializable {
    companion object {
        /**
         * A mismatched serialVersionUID makes deserialization fail.
         */
        const val serialVersionUID: Long = 2647234232935433223L
    }
}
