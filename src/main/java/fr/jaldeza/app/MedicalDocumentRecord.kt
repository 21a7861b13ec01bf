/*
 * Holds one confirmed medical document analysis as a serializable value: the stored source photo
 * and its SHA-256, the extracted entries and warnings, plus optional multi-page, pending, resolved
 * and layout data, which defaults to null.
 */
package fr.jaldeza.app

import java.io.Serializable

data class MedicalDocumentRecord(
    val id: String,
    val documentType: String,
    val patientLabel: String,
    val documentDate: String,
    val confirmedAt: String,
    val sourcePhoto: PhotoItem,
    val sourceSha256: String,
    val items: List<MedicalDocumentEntry>,
    val warnings: List<String>,
    val analysisMethod: String = "OCR local",
    val additionalSourcePhotos: List<PhotoItem>? = null,
    val sourcePageHashes: List<String>? = null,
    val itemSourcePages: List<Set<Int>>? = null,
    val pendingEntries: List<MedicalDocumentPendingEntry>? = null,
    val learnedLayoutKeys: Set<String>? = null,
    val resolvedEntries: List<MedicalDocumentPendingEntry>? = null,
) : Serializable {
    companion object {
        /**
         * Java serialization compares this value on read, so changing it makes previously
         * serialized records fail to load.
         */
        const val serialVersionUID: Long = 1L
    }
}
