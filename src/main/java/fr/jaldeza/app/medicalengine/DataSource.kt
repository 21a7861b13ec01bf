/*
 * Lists the six origins that an observation's source field can name.
 */
package fr.jaldeza.app.medicalengine

enum class DataSource {
    CREW,
    PATIENT,
    FAMILY,
    MEDICAL_DOCUMENT,
    DEVICE,
    CALCULATION
}
