package fr.jaldeza.app.medicalengine

data class MedicalAnalysisResult(
    val engineVersion: String,
    val knowledgeBaseVersion: String,
    val analysisTimestamp: String,
    val available: Boolean,
    val findings: List<ClinicalFinding>,
    val shadowRuleIds: List<String> = emptyList(),
    val technicalErrorCode: String? = null,
)
