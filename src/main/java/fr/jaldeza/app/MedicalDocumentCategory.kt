/*
 * Defines seven document categories, each pairing a lowercase snake_case wire string with a French
 * display label.
 */
package fr.jaldeza.app

/**
 * The constant names are uppercase, so matching a wire string means comparing it with wire rather
 * than name.
 */
enum class MedicalDocumentCategory(val wire: String, val label: String) {
    MEDICAL_HISTORY("medical_history", "Antécédents médicaux"),
    SURGICAL_HISTORY("surgical_history", "Antécédents chirurgicaux"),
    COMORBIDITY("comorbidity", "Comorbidités"),
    ALLERGY("allergy", "Allergies"),
    MEDICATION("medication", "Traitements / médicaments"),
    LIFESTYLE("lifestyle", "Mode de vie"),
    OTHER("other", "Autres informations"),
}
