/*
 * Bundles one analysis run's versions, timestamp, completion flag, findings and shadow rule ids;
 * errorCode stays null unless set.
 */
package fr.jaldeza.app.medicalengine

data class MedicalAnalysisResult(
    val engineVersion: String,
    val knowledgeBaseVersion: String,
    val generatedAt: String,
    val evaluationCompleted: Boolean,
    val findings: List<ClinicalFinding>,
    val shadowFindingRuleIds: List<String> = emptyList(),
    val errorCode: String? = null,
)
