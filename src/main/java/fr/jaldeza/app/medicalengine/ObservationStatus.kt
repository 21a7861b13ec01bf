/*
 * Enumerates the six states an observation can take, starting with KNOWN.
 */
package fr.jaldeza.app.medicalengine

enum class ObservationStatus {
    KNOWN,
    UNKNOWN,
    NOT_ASKED,
    NOT_APPLICABLE,
    REFUSED,
    UNOBTAINABLE,
}
