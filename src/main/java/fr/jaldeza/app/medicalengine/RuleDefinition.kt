package fr.jaldeza.app.medicalengine

private data class RuleDefinition(
    val id: String,
    val version: String,
    val group: FeatureGroup,
    val validationStatus: RuleValidationStatus,
    val dependencies: Set<String>,
    val evaluate: (ClinicalCase) -> ClinicalFinding?,
)
