/*
 * Records a hydration assessment inside the rescue bilan, turns it into report lines and a short
 * clinical summary, scores its signals into a vigilance alert, and renders the form that edits it.
 * The assessment is stored in personRescue.hydration: hydrationAssessment() reads it with a blank
 * default, and updateHydration writes a changed copy back through updatePersonRescue.
 * hydrationSignals combines assessment answers with person-rescue fields shared with other themes
 * and with free text. hydrationVigilanceAlert then adds blood pressure, consciousness and
 * perfusion to pick a level. HydrationScreen and hydrationGuidanceAnswer both edit through
 * updateHydration, while vomiting, transit, child urine and weight are written straight to their
 * shared fields.
 */
package fr.jaldeza.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import java.io.Serializable

/**
 * Each field is a string holding a selected option label, a multi-choice value read back with
 * splitChoices, or typed text. A blank string means unanswered, and the report and signal code
 * relies on that.
 */
data class HydrationAssessment(
    val intake: String = "", val lastDrink: String = "", val losses: String = "",
    val urine: String = "", val lastUrine: String = "", val thirst: String = "",
    val dryMouth: String = "", val dizziness: String = "", val previousWeight: String = "",
    val infantSigns: String = "", val fluidRestriction: String = "", val observations: String = "",
) : Serializable {
    /**
     * Fixed identifier for Java serialization. Changing it makes instances serialized under the
     * old value unreadable.
     */
    companion object { const val serialVersionUID = 1L }
}

/**
 * Falls back to an all-blank assessment when there is no person-rescue record or no hydration
 * entry yet, so callers never handle null.
 */
fun BilanData.hydrationAssessment() = personRescue?.hydration ?: HydrationAssessment()

fun BilanData.updateHydration(change: (HydrationAssessment) -> HydrationAssessment): BilanData =
    updatePersonRescue(this) {
        // The current assessment, or the blank default, is read from this bilan and handed to
        // change. A lambda such as copy(dryMouth = …) therefore keeps every other answer.
        it.copy(hydration = change(hydrationAssessment()))
    }

/**
 * Labels come out in a fixed order, and blank answers are dropped. An untouched assessment
 * therefore yields an empty list.
 */
fun hydrationReportFields(b: BilanData): List<Pair<String, String>> {
    val a = b.hydrationAssessment()
    return listOf(
        "Boissons / apports par rapport à l'habitude" to a.intake,
        "Dernières boissons — heure et quantité rapportées" to a.lastDrink,
        "Pertes / exposition" to a.losses,
        "Urines par rapport à l'habitude" to a.urine,
        "Dernières urines / couche mouillée" to a.lastUrine,
        "Soif inhabituelle" to a.thirst,
        "Bouche / muqueuses sèches constatées" to a.dryMouth,
        "Vertiges rapportés" to a.dizziness,
        "Poids antérieur connu — kg" to a.previousWeight,
        "Signes observés chez le nourrisson" to a.infantSigns,
        "Restriction hydrique prescrite connue" to a.fluidRestriction,
        "Observations hydratation" to a.observations
    ).filter { it.second.isNotBlank() }
}

/**
 * Removes entries whose whole value is one of the normal or unknown answers, keeping only
 * informative findings. For example, intake "Diminués" with thirst "Non" gives just "Boissons /
 * apports par rapport à l'habitude : Diminués".
 */
fun hydrationClinicalText(b: BilanData): String = hydrationReportFields(b)
    .filterNot {
        it.second in setOf(
            "Non", "Inconnue", "Non évaluée",
            "Habituels", "Habituelles", "Aucune perte constatée"
        )
    }
    .joinToString(" · ") { "${it.first} : ${it.second}" }

/**
 * Free text from the motif, event, abdominal, vigilance and observation fields is searched with
 * unaccented terms. A mention counts only if containsNonNegatedClinicalTerm finds it not negated.
 */
internal fun hydrationSignals(b: BilanData): HydrationSignals {
    val a = b.hydrationAssessment()
    val p = personRescueAssessment(b)
    val text = normalizedClinicalText(
        b.motif,
        b.pleEvenement,
        b.abdominal,
        b.signesVigilance,
        p.observationsAbdomen,
        p.observationsMalaise,
        p.observationsCirconstance,
        a.observations
    )
    // Collects causes of loss or reduced intake, whether selected or typed. distinct keeps one
    // entry per message.
    val gastrointestinal = buildList {
        if (a.intake in setOf("Diminués", "Absents / ne boit plus")) add("apports en boissons diminués ou absents")
        if (p.vomissements in setOf("Oui isolés", "Oui répétés") ||
            containsNonNegatedClinicalTerm(text, "vomissements", "vomit")
        ) add("vomissements renseignés")
        if (p.transit == "Diarrhée" || containsNonNegatedClinicalTerm(text, "diarrhee")) {
            add("diarrhée renseignée")
        }
        if (splitChoices(a.losses).any {
                it in setOf(
                    "Transpiration importante",
                    "Exposition à la chaleur",
                    "Pertes par stomie / drain"
                )
            }
        ) add("pertes ou exposition renseignées")
        if (containsNonNegatedClinicalTerm(text, "boit peu", "ne boit plus", "apports diminues", "canicule")) {
            add("réduction des apports ou chaleur rapportée")
        }
    }.distinct()
    val hydration = buildList {
        if (a.thirst == "Oui") add("soif inhabituelle rapportée")
        if (a.dryMouth == "Oui") add("muqueuses sèches constatées")
        if (a.dizziness == "Oui") add("vertiges rapportés")
        // Low urine output can come from the adult field, the pediatric field shared with the
        // child theme, or urinary signs. So whichever field the screen showed still counts.
        if (a.urine in setOf("Diminuées", "Absentes") || p.urinesEnfant in setOf("Diminuées", "Absentes") ||
            splitChoices(p.signesUrinaires).any { it in setOf("Urines rares", "Absence d'urines") }
        ) add("urines ou couches moins fréquentes / absentes")
        if (a.infantSigns.isNotBlank()) add("signes du nourrisson renseignés : ${a.infantSigns}")
    }
    // A typed mention of dehydration makes the case relevant but never counts toward
    // corroboration.
    val uncertain = containsNonNegatedClinicalTerm(text, "deshydratation", "deshydratation marquee")
    val reasons = (gastrointestinal + hydration +
        if (uncertain) listOf("déshydratation évoquée dans l'épisode, à confirmer") else emptyList()).distinct()
    // Needs two hydration signs, or at least one sign from each group. Diarrhoea alone is not
    // enough, and two gastrointestinal causes alone are not enough. Diarrhoea with unusual thirst
    // is enough, and so are thirst with dry mucosa.
    val corroborated = hydration.size >= 2 || (gastrointestinal.isNotEmpty() && hydration.isNotEmpty())
    // The last argument marks the case relevant when any finding or a dehydration mention exists.
    // Otherwise the alert is suppressed.
    return HydrationSignals(reasons, corroborated, gastrointestinal.isNotEmpty() || hydration.isNotEmpty() || uncertain)
}

/**
 * Returns null when nothing relevant was found. The level is RED when any severity flag is
 * present, otherwise ORANGE if signals are corroborated, otherwise INFORMATION.
 */
fun hydrationVigilanceAlert(b: BilanData, context: ClinicalPatientContext): ClinicalVigilanceAlert? {
    val signals = hydrationSignals(b)
    if (!signals.relevant) return null
    val vitals = clinicalBloodPressureValues(bloodPressureForClinicalAnalysis(b))
    // Requires systolic below 90, a known age, and a value outside the age reference, all three
    // together. A missing reading or unknown age gives false. A systolic of 95 never qualifies,
    // whatever the reference says.
    val lowRegulatedPressure = vitals?.systolic?.let {
        it < 90.0 && context.ageMonths != null &&
            isOutsideAgeBasedReference(
                VitalReference.SYSTOLIC_BLOOD_PRESSURE,
                bloodPressureForClinicalAnalysis(b),
                context.ageMonths
            )
    } == true
    val conscienceText = normalizedClinicalText(b.conscience, b.orientation)
    // Altered consciousness comes either from non-negated terms in the consciousness and
    // orientation text or from the infant sign "Difficile à réveiller".
    val lowResponsiveness = containsNonNegatedClinicalTerm(
        conscienceText,
        "confus", "somnolent", "inconscient", "desoriente"
    ) || splitChoices(b.hydrationAssessment().infantSigns).contains("Difficile à réveiller")
    // The pulse comparison ignores case, as does the "TRC > 3" search in perfusion. An "Absent"
    // perfusion counts only as an exact choice.
    val circulatoryRedFlag = b.pouls.equals("Absent", true) || "Absent" in splitChoices(b.perfusion) || b.perfusion.contains("TRC > 3", true)
    val red = lowResponsiveness || lowRegulatedPressure || circulatoryRedFlag
    // Severity reasons are appended after the signal reasons, so the findings are listed before
    // the flags.
    val reasons = signals.reasons + buildList {
        if (lowResponsiveness) add("altération de la conscience constatée")
        if (lowRegulatedPressure) add("pression artérielle basse hors repères pour l'âge")
        if (circulatoryRedFlag) add("signe circulatoire préoccupant renseigné")
    }
    return ClinicalVigilanceAlert(
        module = "Hydratation",
        level = if (red) ClinicalVigilanceLevel.RED
        else if (signals.corroborated) ClinicalVigilanceLevel.ORANGE
        else ClinicalVigilanceLevel.INFORMATION,
        title = if (red) "Signes de gravité associés — hydratation à évaluer"
        else if (signals.corroborated) "Déshydratation possible — signes concordants"
        else "Hydratation à compléter",
        reasons = reasons,
        action = if (red) {
            "Contacter immédiatement la régulation et poursuivre le bilan XABCDE selon les protocoles."
        } else {
            "Préciser apports, pertes et diurèse ; contrôler les constantes et transmettre le contexte à la régulation. " +
                "Ces éléments ne confirment pas un diagnostic."
        },
        route = "examen:hydration"
    )
}

/**
 * Maps a guidance key to a "Oui" or "Non" answer on one field. An unknown key returns null, so the
 * caller can tell the answer was not handled here.
 */
fun hydrationGuidanceAnswer(b: BilanData, key: String, positive: Boolean): BilanData? {
    val value = if (positive) "Oui" else "Non"
    return when (key) {
        "hydration_dry_mouth" -> b.updateHydration { it.copy(dryMouth = value) }
        "hydration_dizziness" -> b.updateHydration { it.copy(dizziness = value) }
        "hydration_thirst" -> b.updateHydration { it.copy(thirst = value) }
        "hydration_restriction" -> b.updateHydration { it.copy(fluidRestriction = value) }
        else -> null
    }
}

/**
 * Edits are rebuilt from the bilan passed to this composition and handed to onChange. The screen
 * keeps no state of its own.
 */
@Composable
fun HydrationScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit) {
    val a = bilan.hydrationAssessment()
    val person = personRescueAssessment(bilan)
    val age = calculateAgeInMonths(bilan.dateNaissance)
    // Routes every assessment edit through updateHydration, so the other answers and the rest of
    // the bilan are preserved.
    fun update(change: (HydrationAssessment) -> HydrationAssessment) = onChange(bilan.updateHydration(change))
    FormScreen(
        "HYDRATATION / DÉSHYDRATATION",
        "Constatations et informations rapportées",
        onBack,
        onBack,
        "RETOUR AUX THÈMES"
    ) {
        ThemeVigilanceEditor(bilan, "hydration", onChange)
        Text(
            "Une absence de soif n'exclut pas une déshydratation, notamment chez la personne âgée. Croiser plusieurs signes et les constantes.",
            color = uiText
        )
        // takeIf turns a blank answer into null, leaving no option preselected.
        ChoiceGroup(
            "BOISSONS PAR RAPPORT À L'HABITUDE",
            listOf("Habituels", "Diminués", "Absents / ne boit plus", "Inconnue"),
            a.intake.takeIf { it.isNotBlank() }
        ) { u -> update { it.copy(intake = u) } }
        Field("Dernières boissons — heure, quantité et source de l'information", a.lastDrink, {
            update { h -> h.copy(lastDrink = it) }
        }, lines = 2)
        MultiChoiceGroup(
            "PERTES / EXPOSITION",
            listOf("Transpiration importante", "Exposition à la chaleur", "Pertes par stomie / drain"),
            a.losses
        ) { u -> update { it.copy(losses = u) } }
        // Vomiting and transit are written to person-rescue fields shared with the digestive
        // theme. hydrationSignals reads them from there.
        ChoiceGroup(
            "VOMISSEMENTS — CHAMP PARTAGÉ AVEC DIGESTIF",
            listOf("Non", "Oui isolés", "Oui répétés", "Inconnus"),
            person.vomissements.takeIf { it.isNotBlank() }
        ) { u -> onChange(updatePersonRescue(bilan) { p -> p.copy(vomissements = u) }) }
        ChoiceGroup(
            "TRANSIT — CHAMP PARTAGÉ AVEC DIGESTIF",
            listOf("Normal", "Diarrhée", "Constipation", "Arrêt matières et gaz", "Inconnu"),
            person.transit.takeIf { it.isNotBlank() }
        ) { u -> onChange(updatePersonRescue(bilan) { p -> p.copy(transit = u) }) }
        // Under 24 months the pediatric urine and nappy field is edited. With unknown or higher
        // age the adult field is used. hydrationSignals reads both fields.
        if (age != null && age < 24) {
            ChoiceGroup(
                "URINES / COUCHES — CHAMP PARTAGÉ AVEC PÉDIATRIE",
                listOf("Habituelles", "Diminuées", "Absentes", "Inconnues"),
                person.urinesEnfant.takeIf { it.isNotBlank() }
            ) { u -> onChange(updatePersonRescue(bilan) { p -> p.copy(urinesEnfant = u) }) }
        } else {
            ChoiceGroup(
                "URINES PAR RAPPORT À L'HABITUDE",
                listOf("Habituelles", "Diminuées", "Absentes", "Inconnue"),
                a.urine.takeIf { it.isNotBlank() }
            ) { u -> update { it.copy(urine = u) } }
        }
        Field("Dernières urines / dernière couche mouillée — heure connue ou estimation", a.lastUrine, {
            update { h -> h.copy(lastUrine = it) }
        })
        // Thirst, dry mouth and dizziness share these answers. Only "Oui" feeds hydrationSignals,
        // and "Non" and "Non évaluée" are left out of the clinical text.
        val yesNoNotEvaluated = listOf("Oui", "Non", "Non évaluée")
        ChoiceGroup("SOIF INHABITUELLE", yesNoNotEvaluated, a.thirst.takeIf { it.isNotBlank() }) { u -> update { it.copy(thirst = u) } }
        ChoiceGroup("BOUCHE / MUQUEUSES SÈCHES CONSTATÉES", yesNoNotEvaluated, a.dryMouth.takeIf { it.isNotBlank() }) { u -> update { it.copy(dryMouth = u) } }
        ChoiceGroup("VERTIGES RAPPORTÉS — NE PAS FAIRE LEVER UN PATIENT INSTABLE", yesNoNotEvaluated, a.dizziness.takeIf { it.isNotBlank() }) { u -> update { it.copy(dizziness = u) } }
        Field("Poids antérieur connu (kg) — si disponible", a.previousWeight, {
            update { h -> h.copy(previousWeight = it) }
        }, keyboard = KeyboardType.Decimal)
        // Current weight lives on the bilan itself, not in the assessment, so it is absent from
        // the hydration report fields.
        Field("Poids actuel (kg) — champ partagé", bilan.poids, {
            onChange(bilan.copy(poids = it))
        }, keyboard = KeyboardType.Decimal)
        // Infant signs are shown when age is unknown or under 24 months. They also stay shown when
        // already filled, so answers entered earlier remain visible and editable whatever the age.
        if (age == null || age < 24 || a.infantSigns.isNotBlank()) {
            MultiChoiceGroup(
                "NOURRISSON — SI CONCERNÉ",
                listOf("Yeux creux", "Fontanelle déprimée", "Comportement inhabituel", "Difficile à réveiller"),
                a.infantSigns
            ) { u -> update { it.copy(infantSigns = u) } }
        }
        // The restriction answer appears in the report only. The clinical text omits "Non" and
        // "Inconnue", and no signal reads this field.
        ChoiceGroup(
            "RESTRICTION HYDRIQUE PRESCRITE CONNUE",
            listOf("Oui", "Non", "Inconnue"),
            a.fluidRestriction.takeIf { it.isNotBlank() }
        ) { u -> update { it.copy(fluidRestriction = u) } }
        Text(
            "Préciser les traitements et les antécédents cardiaques / rénaux. Toute décision de réhydratation relève des protocoles et de la régulation.",
            color = uiText
        )
        Field("Observations, évolution et informations transmises", a.observations, {
            update { h -> h.copy(observations = it) }
        }, lines = 3)
    }
}
