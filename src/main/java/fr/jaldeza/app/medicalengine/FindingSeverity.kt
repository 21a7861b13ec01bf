/*
 * Gives a finding's severity levels, with ordinals running from INFO to MAJOR.
 */
package fr.jaldeza.app.medicalengine

enum class FindingSeverity {
    INFO,
    VIGILANCE,
    CLINICAL_ALERT,
    MAJOR
}
