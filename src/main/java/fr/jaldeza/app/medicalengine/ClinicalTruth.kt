/*
 * Defines a four-valued truth result, keeping UNKNOWN and NOT_APPLICABLE separate from FALSE.
 */
package fr.jaldeza.app.medicalengine

enum class ClinicalTruth {
    TRUE,
    FALSE,
    UNKNOWN,
    NOT_APPLICABLE
}
