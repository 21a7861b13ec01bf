/*
 * Form screens for the convulsion, obstetric, stroke, cardiac arrest, suicide attempt, material
 * and oxygen modules, plus helpers that sanitize quantities, total the Malinas score and flatten
 * module answers into label/value rows for a report. Each screen reads BilanData inside
 * compiledFormScreen with the given composer and flags, and edits go back through onChange as
 * modified copies of the bilan rather than state held by the screen. The Malinas and Apgar tables
 * are shared by the obstetric screen and obstetricReportRows, so their order and labels match in
 * both.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Tri-state options of the convulsion questions.
 */
private val yesNoUnknown = listOf("Oui", "Non", "Inconnu")

/** Garde les chiffres d'une durée ou d'un nombre de crises (une virgule décimale si [decimal]). */
fun sanitizeConvulsionQuantity(value: String, decimal: Boolean): String {
    // Dots become commas first, so "12.5" and "12,5" give the same result.
    val kept = StringBuilder()
    // A comma is kept only in decimal mode, after at least one digit, and only once; any other
    // non-digit is dropped.
    value.replace('.', ',').forEach { c ->
        if (c.isDigit() || (decimal && c == ',' && kept.isNotEmpty() && ',' !in kept)) kept.append(c)
    }
    // At most five characters remain: "12.5.3" in decimal mode gives "12,53", ",5" gives "5", and
    // "3 crises" without decimal gives "3".
    return kept.toString().take(5)
}

/**
 * The crisis fields are edited through closures that receive onChange and the bilan.
 */
fun ConvulsionScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) {
        // A bilan without a convulsion assessment is shown with the defaults of a new
        // ConvulsionAssessment.
        val convulsion = bilan.convulsion ?: ConvulsionAssessment()
        FormScreen("CONVULSIONS", "Crise convulsive", onBack, onNext, "SUIVANT") {
            ChoiceGroup("STATUT DE LA CRISE", listOf("En cours", "Terminée", "Récidive"), convulsion.statut, ConvulsionScreenConvulsionScreenClosure1x1(onChange, bilan))
            Field("Heure de début", convulsion.heureDebut.orEmpty(), ConvulsionScreenConvulsionScreenClosure1x2(onChange, bilan))
            Field("Durée (minutes)", convulsion.dureeMinutes.orEmpty(), ConvulsionScreenConvulsionScreenClosure1x3(onChange, bilan))
            // The clear button appears only while a duration is entered; the crisis count below
            // follows the same pattern.
            if (!convulsion.dureeMinutes.isNullOrBlank()) OutlinedButton(onClick = ConvulsionScreenConvulsionScreenClosure1x4(onChange, bilan)) { Text("EFFACER LA DURÉE") }
            Field("Nombre de crises", convulsion.nombreCrises.orEmpty(), ConvulsionScreenConvulsionScreenClosure1x5(onChange, bilan))
            if (!convulsion.nombreCrises.isNullOrBlank()) OutlinedButton(onClick = ConvulsionScreenConvulsionScreenClosure1x6(onChange, bilan)) { Text("EFFACER LE NOMBRE") }
            ChoiceGroup("RETOUR À LA CONSCIENCE ENTRE LES CRISES", yesNoUnknown, convulsion.retourConscience, ConvulsionScreenConvulsionScreenClosure1x7(onChange, bilan))
            ChoiceGroup("PREMIÈRE CRISE", yesNoUnknown, convulsion.premiereCrise, ConvulsionScreenConvulsionScreenClosure1x8(onChange, bilan))
            ChoiceGroup("ÉPILEPSIE CONNUE", yesNoUnknown, convulsion.epilepsieConnue, ConvulsionScreenConvulsionScreenClosure1x9(onChange, bilan))
            MultiChoiceGroup(
                "MANIFESTATIONS",
                listOf("Tonico-cloniques", "Toniques", "Cloniques", "Absence", "Morsure de langue", "Perte d'urines"),
                convulsion.manifestations.orEmpty(),
                ConvulsionScreenConvulsionScreenClosure1x10(onChange, bilan)
            )
            Field("Phase post-critique", convulsion.phasePostCritique.orEmpty(), ConvulsionScreenConvulsionScreenClosure1x11(onChange, bilan))
            Field("Contexte (fièvre, traumatisme, toxique…)", convulsion.contexte.orEmpty(), ConvulsionScreenConvulsionScreenClosure1x12(onChange, bilan))
            Field("Traitement", convulsion.traitement.orEmpty(), ConvulsionScreenConvulsionScreenClosure1x13(onChange, bilan))
            Field("Heure du traitement", convulsion.heureTraitement.orEmpty(), ConvulsionScreenConvulsionScreenClosure1x14(onChange, bilan))
            Field("Observations", convulsion.observations.orEmpty(), ConvulsionScreenConvulsionScreenClosure1x15(onChange, bilan))
        }
    }

/** Un critère du score de Malinas : le choix enregistre ses points (0, 1 ou 2). */
@Composable
fun MalinasCriterion(label: String, options: List<Pair<String, Int>>, selected: String, onSelect: (String) -> Unit) {
    // The bilan stores the points, not the label: choosing "2" under Parité stores "1", and a
    // stored "1" selects the option worth 1 point, labelled "2". A stored value with no matching
    // points selects nothing, and an unknown choice stores an empty string.
    ChoiceGroup(label.uppercase(), options.map { it.first }, options.firstOrNull { "${it.second}" == selected }?.first) { choice ->
        onSelect(options.firstOrNull { it.first == choice }?.second?.toString().orEmpty())
    }
}

/** Les critères du score de Malinas tels que l'écran les propose : libellé, choix et leurs points, valeur du bilan. */
val malinasCriteria = listOf<Triple<String, List<Pair<String, Int>>, (BilanData) -> String>>(
    Triple("Parité", listOf("1" to 0, "2" to 1, "≥3" to 2)) { it.malinasParite },
    Triple("Travail", listOf("<3 h" to 0, "3–5 h" to 1, "≥6 h" to 2)) { it.malinasTravail },
    Triple("Contractions", listOf("<1/min" to 0, "1/min" to 1, ">1/min" to 2)) { it.malinasContractions },
    Triple("Intervalle", listOf(">5 min" to 0, "3–5 min" to 1, "<3 min" to 2)) { it.malinasIntervalle },
    Triple("Perte des eaux", listOf("Non" to 0, "<1 h" to 1, ">1 h" to 2)) { it.malinasPerteEaux },
)

/**
 * Blank or non-numeric criteria count as 0, so a partly filled score still totals: Parité "1" and
 * Travail "2" with the rest blank give 3; five criteria at 2 points reach the maximum of 10.
 */
fun malinasTotal(bilan: BilanData): Int =
    listOf(bilan.malinasParite, bilan.malinasTravail, bilan.malinasContractions, bilan.malinasIntervalle, bilan.malinasPerteEaux).sumOf { it.toIntOrNull() ?: 0 }

/**
 * Each entry holds the label, how to read a criterion from an Apgar assessment and how to copy one
 * with a new value; the screen and the report walk it in the same order.
 */
internal val apgarCriteria = listOf<Triple<String, (ApgarAssessment) -> Int?, ApgarAssessment.(Int?) -> ApgarAssessment>>(
    Triple("COLORATION", { it.color }) { copy(color = it) },
    Triple("FRÉQUENCE CARDIAQUE", { it.pulse }) { copy(pulse = it) },
    Triple("RÉACTIVITÉ", { it.reflex }) { copy(reflex = it) },
    Triple("TONUS", { it.tone }) { copy(tone = it) },
    Triple("RESPIRATION", { it.respiration }) { copy(respiration = it) },
)

/** Malinas (choix retenus et total) et Apgar, comme l'écran OBSTÉTRIQUE les montre. */
fun obstetricReportRows(bilan: BilanData): List<Pair<String, String>> {
    // A missing Apgar is reported with the defaults of a new ApgarAssessment, and every Apgar row
    // carries the recorded minute, as in "Apgar 5 min — tonus".
    val apgar = bilan.apgar ?: ApgarAssessment()
    // Each Malinas row shows the chosen option's label, or an empty string when nothing matches;
    // the total row is filled once any criterion is non-blank, so five criteria all at "0" still
    // report "0 / 10".
    return malinasCriteria.map { (label, options, read) -> "Malinas — ${label.lowercase()}" to options.firstOrNull { "${it.second}" == read(bilan) }?.first.orEmpty() } +
        ("Malinas" to if (malinasCriteria.any { it.third(bilan).isNotBlank() }) "${malinasTotal(bilan)} / 10" else "") +
        apgarCriteria.map { (label, read, _) -> "Apgar ${apgar.minute} min — ${label.lowercase()}" to read(apgar)?.toString().orEmpty() } +
        ("Apgar ${apgar.minute} min" to apgar.total()?.let { "$it / 10" }.orEmpty())
}

/** Les réponses du module convulsions, sous les libellés de l'écran. */
fun convulsionReportRows(convulsion: ConvulsionAssessment?): List<Pair<String, String>> = convulsion?.run {
    // Thirteen rows in screen order; a null assessment gives an empty list, and unanswered fields
    // become empty strings.
    listOf(
        "Statut de la crise" to statut, "Heure de début" to heureDebut, "Durée (minutes)" to dureeMinutes, "Nombre de crises" to nombreCrises,
        "Retour à la conscience entre les crises" to retourConscience, "Première crise" to premiereCrise, "Épilepsie connue" to epilepsieConnue,
        "Manifestations" to manifestations, "Phase post-critique" to phasePostCritique, "Contexte" to contexte,
        "Traitement" to traitement, "Heure du traitement" to heureTraitement, "Observations" to observations,
    )
}.orEmpty().map { it.first to it.second.orEmpty() }

fun ObstetriqueScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) {
        // A bilan without Apgar is edited from a fresh ApgarAssessment, so the first choice
        // creates one.
        val apgar = bilan.apgar ?: ApgarAssessment()
        FormScreen("OBSTÉTRIQUE", "Score de Malinas et Apgar", onBack, onNext, "SUIVANT") {
            // Called directly: the compiled class has no invoke(Object, Object, Object) bridge for Card to call.
            Card(Modifier.fillMaxWidth()) { MainActivityObstetriqueScreenClosure2x8(bilan, malinasTotal(bilan), onChange)(this) }
            // The chosen minute is parsed, falling back to 1 if the text is not a number.
            ChoiceGroup("APGAR — MINUTE", listOf("1", "5", "10"), "${apgar.minute}") { onChange(bilan.copy(apgar = apgar.copy(minute = it.toIntOrNull() ?: 1))) }
            // Each criterion offers 0 to 2 and writes back through its copy function, leaving the
            // other criteria untouched.
            apgarCriteria.forEach { (label, read, write) ->
                ChoiceGroup(label, listOf("0", "1", "2"), read(apgar)?.toString()) { onChange(bilan.copy(apgar = apgar.write(it.toIntOrNull()))) }
            }
            // The banner appears only when total() gives a value.
            apgar.total()?.let { ScoreBanner("APGAR ${apgar.minute} MIN", "$it / 10") }
        }
    }

fun AvcScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) {
        FormScreen("AVC", "Signes et heure de début", onBack, onNext, "SUIVANT") {
            MultiChoiceGroup("SIGNES CONSTATÉS", listOf("Asymétrie du visage", "Déficit d'un membre", "Trouble de la parole", "Trouble visuel", "Trouble de l'équilibre"), bilan.avcSignes) { onChange(bilan.copy(avcSignes = it)) }
            // The onset time is free text and is stored as typed.
            Field("Heure de début des signes (ou dernière fois vu normal)", bilan.avcHeureDebut, { onChange(bilan.copy(avcHeureDebut = it)) })
        }
    }

fun ArretCardiaqueScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) {
        FormScreen("ARRÊT CARDIAQUE", "Heure et gestes", onBack, onNext, "SUIVANT") {
            Field("Heure de l'arrêt (constaté ou estimé)", bilan.arretHeure, { onChange(bilan.copy(arretHeure = it)) })
            MultiChoiceGroup("GESTES", listOf("RCP témoin", "RCP équipage", "DSA posé", "Choc délivré", "Reprise d'activité cardiaque"), bilan.arretGestes) { onChange(bilan.copy(arretGestes = it)) }
        }
    }

fun TSScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) {
        FormScreen("TENTATIVE DE SUICIDE", "Moyen et circonstances", onBack, onNext, "SUIVANT") {
            MultiChoiceGroup("MOYEN", listOf("Médicamenteuse", "Phlébotomie", "Pendaison", "Défenestration", "Arme", "Autre"), bilan.tsMoyen) { onChange(bilan.copy(tsMoyen = it)) }
            Field("Heure, produits et quantités, circonstances", bilan.tsDetails, { onChange(bilan.copy(tsDetails = it)) })
        }
    }

/**
 * Each label is also the key of its count in materielUtilise, so renaming one leaves counts stored
 * under the old label off the screen.
 */
val MATERIAL_USAGE_ITEMS = listOf(
    "Masque haute concentration", "Lunettes à oxygène", "Couverture de survie", "Collier cervical", "Attelle",
    "Pansement compressif", "Compresses", "Électrodes DSA", "Canule de Guedel", "Gants (paires)",
)

/** Le matériel du bilan compté dans le service, pour la mission du bilan. */
fun ActiveAmbuService.withMaterialUsage(bilan: BilanData): ActiveAmbuService {
    // Missions are keyed like guidance dismissals: tracking id first, intervention number
    // otherwise.
    val mission = bilan.missionTrackingId ?: bilan.numeroIntervention
    // The mission's old entry is always removed first; a bilan with no material removes the
    // mission from the map instead of storing an empty map.
    return copy(materialUsageByMission = materialUsageByMission - mission + if (bilan.materielUtilise.isEmpty()) emptyMap() else mapOf(mission to bilan.materielUtilise))
}

fun MaterielScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) {
        // The subtitle sums the counts of every item in the bilan.
        FormScreen("MATÉRIEL UTILISÉ", "${bilan.materielUtilise.values.sum()} article(s) pour cette mission", onBack, onNext, "SUIVANT") {
            MATERIAL_USAGE_ITEMS.forEach { item ->
                Field(item, bilan.materielUtilise[item]?.toString().orEmpty(), { text ->
                    val count = text.filter { it.isDigit() }.take(3).toIntOrNull() ?: 0
                    // Zero removes the item, so the map only holds counts from 1 to 999.
                    onChange(bilan.copy(materielUtilise = if (count == 0) bilan.materielUtilise - item else bilan.materielUtilise + (item to count)))
                })
            }
        }
    }

fun OxygenotherapieScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) {
        FormScreen("OXYGÉNOTHÉRAPIE", "Administration d'oxygène", onBack, onNext, "SUIVANT") {
            // A blank answer is passed as null so neither option appears selected.
            ChoiceGroup("OXYGÈNE ADMINISTRÉ", listOf("Oui", "Non"), bilan.oxygene.takeIf { it.isNotBlank() }) { onChange(bilan.copy(oxygene = it)) }
            Field("Débit (L/min)", bilan.debitOxygene, { onChange(bilan.copy(debitOxygene = it)) })
        }
    }
