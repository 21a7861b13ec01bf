package fr.jaldeza.app

/**
 * Indication information found for a medication and, when available, the link to its European document.
 */
data class MedicationDocumentResult(val info: MedicationIndicationInfo? = null, val europeanDocumentUrl: String? = null)
