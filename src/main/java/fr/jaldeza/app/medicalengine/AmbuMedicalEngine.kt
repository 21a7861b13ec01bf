/*
 * Runs a fixed set of rule functions over a clinical case and returns versioned findings. analyze
 * picks the active rules from the feature flags, evaluates each one against the case and removes
 * duplicate findings. When asked, it also evaluates the draft rules separately and reports only
 * the ids of those that would fire. Findings get their ids from stableId, so the same inputs yield
 * the same id on every run. Any exception during analysis becomes an incomplete result instead of
 * propagating.
 */
package fr.jaldeza.app.medicalengine

import java.security.MessageDigest
import java.time.Instant

object AmbuMedicalEngine {
    /**
     * Both version constants are copied into every result, on the success path and the failure
     * path alike, so a stored result records which engine and rule set produced it.
     */
    const val ENGINE_VERSION = "1.0.0"
    const val KNOWLEDGE_BASE_VERSION = "2026.08.1"

    /**
     * Approved documentation checks. Each lambda returns a finding when the case is incomplete or
     * inconsistent and null otherwise, and all four become active together when the documentation
     * assistant flag is on.
     */
    private val documentationRules = listOf(
        RuleDefinition(
            id = "AB-DOC-PAIN-001",
            version = "1.0.0",
            feature = FeatureGroup.DOCUMENTATION_ASSISTANT,
            validationStatus = RuleValidationStatus.APPROVED,
            setOf("symptom.pain", "vital.pain_score")
        ) { case ->
            val present = case.known("symptom.pain")
            val score = case.known("vital.pain_score")
            // Only the exact value "present" counts. A null score and a blank score are both
            // treated as missing, so a pain entry with score " " still triggers.
            if (present == "present" && score.isNullOrBlank()) {
                finding(
                    ruleId = "AB-DOC-PAIN-001",
                    title = "Intensité de la douleur à compléter",
                    explanation = "Une douleur est renseignée, mais son intensité ne l’est pas.",
                    triggeredBy = case.ids("symptom.pain"),
                    missingData = listOf("Intensité de la douleur")
                )
            } else null
        },
        RuleDefinition(
            id = "AB-DOC-OXYGEN-001",
            version = "1.0.0",
            feature = FeatureGroup.DOCUMENTATION_ASSISTANT,
            validationStatus = RuleValidationStatus.APPROVED,
            setOf("intervention.oxygen", "intervention.oxygen_flow")
        ) { case ->
            val oxygen = case.known("intervention.oxygen")
            val flow = case.known("intervention.oxygen_flow")
            // Unlike the pain and ECG checks, the oxygen answer is matched case-insensitively, so
            // "OUI" and "Oui" also trigger.
            if (oxygen.equals("oui", ignoreCase = true) && flow.isNullOrBlank()) {
                finding(
                    ruleId = "AB-DOC-OXYGEN-001",
                    title = "Débit d’oxygène à compléter",
                    explanation = "L’oxygénothérapie est renseignée sans débit associé.",
                    triggeredBy = case.ids("intervention.oxygen"),
                    missingData = listOf("Débit d’oxygène")
                )
            } else null
        },
        RuleDefinition(
            id = "AB-DOC-ECG-001",
            version = "1.0.0",
            feature = FeatureGroup.DOCUMENTATION_ASSISTANT,
            validationStatus = RuleValidationStatus.APPROVED,
            setOf("document.ecg", "document.ecg_time")
        ) { case ->
            val file = case.known("document.ecg")
            val time = case.known("document.ecg_time")
            if (file == "present" && time.isNullOrBlank()) {
                finding(
                    ruleId = "AB-DOC-ECG-001",
                    title = "Heure de l’ECG à vérifier",
                    explanation = "Un ECG est joint sans heure exploitable.",
                    triggeredBy = case.ids("document.ecg"),
                    missingData = listOf("Heure de l’ECG")
                )
            } else null
        },
        RuleDefinition(
            id = "AB-DATA-BP-001",
            version = "1.0.0",
            feature = FeatureGroup.DOCUMENTATION_ASSISTANT,
            validationStatus = RuleValidationStatus.APPROVED,
            setOf("vital.sbp", "vital.dbp")
        ) { case ->
            val systolic = case.known("vital.sbp")?.toDoubleOrNull()
            // A value that is missing or not numeric becomes null and suppresses the check.
            val diastolic = case.known("vital.dbp")?.toDoubleOrNull()
            // For example, sbp "80" with dbp "120" fires, while equal values or a dbp of "abc" do
            // not.
            if (systolic != null && diastolic != null && systolic < diastolic) {
                finding(
                    ruleId = "AB-DATA-BP-001",
                    title = "Tension artérielle à vérifier",
                    explanation = "La valeur systolique saisie est inférieure à la valeur diastolique.",
                    triggeredBy = case.ids("vital.sbp", "vital.dbp")
                )
            } else null
        }
    )

    /**
     * Rules held here carry DRAFT status. analyze adds only APPROVED entries from this list to the
     * active set, so a DRAFT rule here produces no finding and shows up only through shadow mode.
     */
    private val draftClinicalRules = listOf(
        RuleDefinition(
            id = "AB-MET-001",
            version = "0.1.0",
            feature = FeatureGroup.CLINICAL_DECISION_SUPPORT,
            validationStatus = RuleValidationStatus.DRAFT,
            setOf("history.diabetes", "symptom.malaise", "vital.glucose")
        ) { case ->
            val diabetes = case.known("history.diabetes")
            val malaise = case.known("symptom.malaise")
            val glucose = case.known("vital.glucose")
            if (diabetes == "present" && malaise == "present" && glucose.isNullOrBlank()) {
                // Built directly instead of through finding, because finding fixes version 1.0.0
                // and APPROVED status. The id is keyed on the case id rather than on observation
                // ids.
                ClinicalFinding(
                    id = stableId("AB-MET-001", case.id),
                    ruleId = "AB-MET-001",
                    ruleVersion = "0.1.0",
                    validationStatus = RuleValidationStatus.DRAFT,
                    severity = FindingSeverity.VIGILANCE,
                    title = "Contexte métabolique à compléter",
                    explanation = "Règle clinique DRAFT exécutée uniquement en shadow mode.",
                    triggeredBy = case.ids("history.diabetes", "symptom.malaise"),
                    missingData = listOf("Glycémie")
                )
            } else null
        }
    )

    fun analyze(
        clinicalCase: ClinicalCase,
        flags: MedicalFeatureFlags = MedicalFeatureFlags()
    ): MedicalAnalysisResult {
        return try {
            val active = buildList {
                if (flags.documentationAssistant) addAll(documentationRules)
                if (flags.clinicalDecisionSupport) addAll(draftClinicalRules.filter {
                    it.validationStatus == RuleValidationStatus.APPROVED
                })
            }
            // Duplicates are detected on rule id plus the sorted observation ids. So two findings
            // from the same rule citing [b, a] and [a, b] collapse into the first one kept.
            val findings = active.mapNotNull { it.evaluate(clinicalCase) }
                .distinctBy { "${it.ruleId}|${it.triggeredBy.sorted()}" }
            // Shadow mode only reports which draft rules would have fired, not their findings.
            val shadow = if (!flags.shadowClinicalRules) emptyList() else {
                // Each draft rule is evaluated again here, independently of the active list, and
                // its finding is discarded. Only the rule id survives, so shadow results never
                // reach findings.
                draftClinicalRules.filter { it.evaluate(clinicalCase) != null }.map { it.id }
            }
            MedicalAnalysisResult(
                engineVersion = ENGINE_VERSION,
                knowledgeBaseVersion = KNOWLEDGE_BASE_VERSION,
                generatedAt = Instant.now().toString(),
                evaluationCompleted = true,
                findings = findings,
                shadowFindingRuleIds = shadow
            )
        } catch (e: Throwable) {
            // Catching Throwable means any failure in a rule or in building the result yields
            // evaluationCompleted false, no findings and a fixed error code. Callers must check
            // that flag before reading an empty findings list as meaning no rule fired.
            MedicalAnalysisResult(
                engineVersion = ENGINE_VERSION,
                knowledgeBaseVersion = KNOWLEDGE_BASE_VERSION,
                generatedAt = Instant.now().toString(),
                evaluationCompleted = false,
                findings = emptyList(),
                errorCode = "AME_ANALYSIS_UNAVAILABLE"
            )
        }
    }

    /**
     * Shared builder for the approved documentation rules: it fixes version 1.0.0, APPROVED status
     * and VIGILANCE severity. The id comes from the rule id and the observation ids, e.g. rule
     * AB-DOC-PAIN-001 with ids [o1] hashes "AB-DOC-PAIN-001|o1", and an empty id list hashes
     * "AB-DOC-PAIN-001|".
     */
    private fun finding(
        ruleId: String,
        title: String,
        explanation: String,
        triggeredBy: List<String>,
        missingData: List<String> = emptyList()
    ): ClinicalFinding = ClinicalFinding(
        id = stableId(ruleId, triggeredBy.joinToString("|")),
        ruleId = ruleId,
        ruleVersion = "1.0.0",
        validationStatus = RuleValidationStatus.APPROVED,
        severity = FindingSeverity.VIGILANCE,
        title = title,
        explanation = explanation,
        triggeredBy = triggeredBy,
        missingData = missingData
    )

    /**
     * Codes for which this lookup yields null are dropped, so triggeredBy can list fewer ids than
     * the codes given, or none at all.
     */
    private fun ClinicalCase.ids(vararg codes: String): List<String> =
        codes.mapNotNull { observation(it)?.id }

    // Hex string of the first 12 bytes of the SHA-256 digest of the joined parts.
    private fun stableId(vararg parts: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(parts.joinToString("|").toByteArray(Charsets.UTF_8))
        // Java's formatter renders a negative Byte as unsigned for %x, so every byte gives exactly
        // two characters and the id is always 24 hex characters long.
        return digest.take(12).joinToString("") { "%02x".format(it) }
    }
}
