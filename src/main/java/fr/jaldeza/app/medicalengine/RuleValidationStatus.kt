/*
 * Five validation states a rule can carry, declared from DRAFT to DEPRECATED.
 */
package fr.jaldeza.app.medicalengine

enum class RuleValidationStatus {
    DRAFT,
    TECHNICALLY_VALID,
    REVIEWED,
    APPROVED,
    DEPRECATED,
}
