/*
 * Holds one extracted medical-document item with optional medication fields and an uncertainty
 * flag; dossierText renders it as a single line.
 */
package fr.jaldeza.app

import java.io.Serializable

data class MedicalDocumentEntry(
    val category: MedicalDocumentCategory,
    val text: String,
    val sourceQuote: String,
    val date: String = "",
    val medicationName: String = "",
    val dose: String = "",
    val route: String = "",
    val frequency: String = "",
    val duration: String = "",
    val uncertain: Boolean = false,
    val uncertaintyReason: String = ""
) : Serializable {
    companion object {
        const val serialVersionUID = 1L
    }

    // Appends the structured fields that are not already mentioned in the text.
    fun dossierText(): String {
        // Medication items offer five labelled fields; every other category offers only the date.
        val fields = if (category == MedicalDocumentCategory.MEDICATION) {
            listOf("Nom" to medicationName, "Dose" to dose, "Voie" to route, "Fréquence" to frequency, "Durée" to duration)
        } else {
            listOf("Date" to date)
        }
        val details = fields
            .filter { it.second.isNotBlank() && !text.contains(it.second, ignoreCase = true) }
            .joinToString(" ; ") { "${it.first} : ${it.second}" }
        return buildString {
            append(text.trim())
            if (details.isNotBlank()) append(" ($details)")
        }
    }
}
