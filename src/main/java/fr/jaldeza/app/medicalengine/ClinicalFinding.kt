/*
 * Holds one immutable finding that ties a severity, title and explanation to the rule id and
 * version that produced it.
 */
package fr.jaldeza.app.medicalengine

import java.time.Instant

/**
 * createdAt is stamped at construction, and copy() keeps it unless overridden.
 */
data class ClinicalFinding(
    val id: String,
    val ruleId: String,
    val ruleVersion: String,
    val severity: FindingSeverity,
    val title: String,
    val explanation: String,
    val triggeredBy: List<String>,
    val missingData: List<String> = emptyList(),
    val createdAt: String = Instant.now().toString(),
    val validationStatus: RuleValidationStatus
)
