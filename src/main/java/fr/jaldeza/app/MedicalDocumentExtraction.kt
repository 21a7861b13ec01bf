/*
 * Groups one document's extracted entries with its type, patient label, date and warnings.
 */
package fr.jaldeza.app

data class MedicalDocumentExtraction(
    val documentType: String,
    val patientLabel: String,
    val documentDate: String,
    val items: List<MedicalDocumentEntry>,
    val warnings: List<String>,
    val analysisMethod: String = "OCR local"
)
