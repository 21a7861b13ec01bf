/*
 * One engine rule: id, version, feature group, validation status, dependency set, and an evaluator
 * returning a finding or null.
 */
package fr.jaldeza.app.medicalengine

internal data class RuleDefinition(
    val id: String,
    val version: String,
    val feature: FeatureGroup,
    val validationStatus: RuleValidationStatus,
    val dependencies: Set<String>,
    val evaluate: (ClinicalCase) -> ClinicalFinding?,
)
