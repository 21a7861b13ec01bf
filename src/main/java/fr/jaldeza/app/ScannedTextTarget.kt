/*
 * Enumerates five destinations for scanned text, each paired with a French label string.
 */
package fr.jaldeza.app

enum class ScannedTextTarget(val label: String) {
    PAST_MEDICAL("Antécédents / passé médical"),
    EVENT("Événement"),
    ALLERGIES("Allergies"),
    TREATMENTS("Traitements en cours"),
    MEDICATION("Médicament / antalgique administré")
}
