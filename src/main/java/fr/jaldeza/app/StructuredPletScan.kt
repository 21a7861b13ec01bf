/*
 * Holds text sections read from a scan, plus the names of recognized medications.
 */
package fr.jaldeza.app

data class StructuredPletScan(
    val pastMedical: String = "",
    val event: String = "",
    val allergies: String = "",
    val treatments: String = "",
    val medication: String = "",
    val unclassified: String = "",
    val recognizedMedications: List<String> = emptyList()
) {
    /**
     * Unclassified text and recognized medications do not count as structured content.
     */
    fun hasStructuredContent(): Boolean =
        listOf(pastMedical, event, allergies, treatments, medication).any { it.isNotBlank() }
}
