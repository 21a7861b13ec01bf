package fr.jaldeza.app

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import java.text.SimpleDateFormat
import java.util.Locale

private data class VitalLine(val label: String, val reference: VitalReference?, val read: (BilanData) -> String, val write: BilanData.(String) -> BilanData)

/**
 * List order is the on-screen order. Lines with a null reference get no age check.
 */
private val vitalLines = listOf(
    VitalLine("Pouls (/min)", VitalReference.PULSE, { it.pouls }) { copy(pouls = it) },
    VitalLine("Tension artérielle (mmHg)", VitalReference.SYSTOLIC_BLOOD_PRESSURE, { it.tension }) { copy(tension = it) },
    VitalLine("SpO2 (%)", VitalReference.OXYGEN_SATURATION, { it.spo2 }) { copy(spo2 = it) },
    VitalLine("Fréquence respiratoire (/min)", VitalReference.RESPIRATORY_RATE, { it.frequenceRespiratoire }) { copy(frequenceRespiratoire = it) },
    VitalLine("Température (°C)", VitalReference.TEMPERATURE, { it.temperature }) { copy(temperature = it) },
    VitalLine("Glycémie (g/L)", null, { it.glycemie }) { copy(glycemie = it) },
    VitalLine("Cétonémie (mmol/L)", null, { it.cetonemie }) { copy(cetonemie = it) },
)

/** La prise actuelle du bilan, pour la série de constantes. */
fun vitalSnapshotOf(bilan: BilanData): VitalSnapshot = VitalSnapshot(
    dossierKey = bilan.missionTrackingId ?: bilan.numeroIntervention,
    tension = bilan.tension, fc = bilan.pouls, fr = bilan.frequenceRespiratoire, spo2 = bilan.spo2,
    debitO2 = bilan.debitOxygene.takeIf { bilan.oxygene == "Oui" }, glasgow = bilan.glasgow.ifBlank { null },
    temperature = bilan.temperature, glycemie = bilan.glycemie, cetonemie = bilan.cetonemie
)

/** Points d'une constante au fil de la série (valeur null si non mesurée à cette prise). */
fun vitalTrend(snapshots: List<VitalSnapshot>, value: (VitalSnapshot) -> String): List<TrendPoint> {
    // A fresh SimpleDateFormat per call, since that class keeps parse state and is not shared
    // between threads.
    val format = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE)
    return snapshots.map { s ->
        val text = value(s)
        // Any text with a slash is read as a blood pressure and gives its systolic, "12/8" giving
        // 120. Other text must parse whole, so "38.5°" gives null here.
        val number = if (text.contains('/')) clinicalBloodPressureValues(text)?.systolic else text.replace(',', '.').toDoubleOrNull()
        // An unparseable recordedAt gives time 0 instead of dropping the point.
        TrendPoint(runCatching { format.parse(s.recordedAt)!!.time }.getOrDefault(0L), number?.toFloat())
    }
}

/** ↗, ↘ ou → entre les deux dernières mesures ; vide s'il n'y en a pas deux. */
fun trendArrow(points: List<TrendPoint>): String {
    // Unmeasured points are skipped: 80, null, 90 gives ↗.
    val measured = points.mapNotNull { it.value }
    if (measured.size < 2) return ""
    val (before, last) = measured.takeLast(2)
    return when {
        last > before -> "↗"
        last < before -> "↘"
        else -> "→"
    }
}

fun ConstantesScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, onSeries: () -> Unit, composer: Composer, changed: Int, default: Int) =
    compiledFormScreen(composer, changed) {
        // Recomputed on every recomposition. A missing or invalid birth date falls back to adult
        // references and the adult subtitle.
        val ageMonths = calculateAgeInMonths(bilan.dateNaissance)
        FormScreen("CONSTANTES", "Repères : ${patientAgeGroup(ageMonths).displayName}", onBack, onNext, "SUIVANT") {
            vitalLines.forEach { line ->
                Field(line.label, line.read(bilan), { onChange(bilan.(line.write)(it)) })
                // A blank or unreadable value is never flagged.
                if (line.reference != null && isOutsideAgeBasedReference(line.reference, line.read(bilan), ageMonths)) {
                    val range = vitalReferenceRange(line.reference, ageMonths)
                    // toInt truncates, so 36.0–38.0 shows as "36–38".
                    Text("Hors repères pour l'âge (${range.minimum.toInt()}–${range.maximum.toInt()})", color = uiRed)
                }
            }
            ketonaemiaLevel(bilan.cetonemie)?.let { Text("Cétonémie : ${it.name}", color = if (it == KetonaemiaLevel.NORMAL) uiText else uiRed) }
            // This appends a copy of the current values. Pressing twice adds two identical
            // entries.
            Button(onClick = { onChange(bilan.copy(vitalSnapshots = bilan.vitalSnapshots + vitalSnapshotOf(bilan))) }) {
                Text("ENREGISTRER CETTE PRISE DANS LA SÉRIE")
            }
            OutlinedButton(onClick = onSeries) { Text("SÉRIE DE CONSTANTES (${bilan.vitalSnapshots.size})") }
        }
    }

/** Les constantes de la série, sous les libellés de l'écran de la série. */
val vitalSeriesValues = listOf<Pair<String, (VitalSnapshot) -> String>>(
    "Pouls" to { it.fc }, "Tension" to { it.tension }, "SpO2" to { it.spo2 }, "FR" to { it.fr },
    "Température" to { it.temperature }, "Glycémie" to { it.glycemie }, "Cétonémie" to { it.cetonemie },
)

fun VitalSeriesScreen(context: Context, bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) {
        val series = bilan.vitalSnapshots
        FormScreen("SÉRIE DE CONSTANTES", "${series.size} prise(s)", onBack, onBack, "RETOUR AUX CONSTANTES") {
            vitalSeriesValues.forEach { (label, value) ->
                val values = series.map(value).filter { it.isNotBlank() }
                // Values are shown in series order, and the arrow compares the last two measured
                // ones.
                if (values.isNotEmpty()) Text("$label : ${values.joinToString(" → ")} ${trendArrow(vitalTrend(series, value))}", color = uiText)
            }
            // Newest first, since new entries are appended at the end.
            series.asReversed().forEach { s ->
                Text("${s.recordedAt} — FC ${s.fc} · TA ${s.tension} · SpO2 ${s.spo2} · FR ${s.fr} · T° ${s.temperature} · Gly ${s.glycemie}", color = uiMuted)
                // List minus removes only the first element equal to s.
                OutlinedButton(onClick = { onChange(bilan.copy(vitalSnapshots = series - s)) }) { Text("SUPPRIMER CETTE PRISE") }
            }
            Button(onClick = { onChange(bilan.copy(vitalSnapshots = series + vitalSnapshotOf(bilan))) }) { Text("AJOUTER LA PRISE ACTUELLE") }
        }
    }

fun ScoresScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) {
        FormScreen("SCORES", "Score de Glasgow", onBack, onBack, "RETOUR") {
            GlasgowScoreContent(bilan, onChange)
        }
    }

/** Heure d'une étape ; l'appel, l'arrivée sur les lieux et à destination sont les champs de la mission et du transport. */
fun chronologyTime(bilan: BilanData, step: InterventionChronologyStep): String = when (step) {
    InterventionChronologyStep.APPEL -> bilan.heureAppel
    InterventionChronologyStep.ARRIVEE -> bilan.heureSurPlace
    InterventionChronologyStep.ARRIVEE_DESTINATION -> bilan.heureArriveeHopital
    else -> bilan.chronologie[step.name].orEmpty()
}

fun withChronologyTime(bilan: BilanData, step: InterventionChronologyStep, time: String): BilanData = when (step) {
    InterventionChronologyStep.APPEL -> bilan.copy(heureAppel = time)
    InterventionChronologyStep.ARRIVEE -> bilan.copy(heureSurPlace = time)
    InterventionChronologyStep.ARRIVEE_DESTINATION -> bilan.copy(heureArriveeHopital = time)
    else -> bilan.copy(chronologie = bilan.chronologie + (step.name to time))
}

fun InterventionChronologyScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) {
        FormScreen("CHRONOLOGIE DE L'INTERVENTION", "Heures inscrites sur demande", onBack, onBack, "RETOUR") {
            InterventionChronologyStep.entries.forEach { step ->
                Field(step.buttonLabel, chronologyTime(bilan, step), { onChange(withChronologyTime(bilan, step, it)) })
                // The button overwrites any typed time with the current one.
                OutlinedButton(onClick = { onChange(withChronologyTime(bilan, step, currentTime())) }) {
                    Text(step.buttonLabel)
                }
            }
        }
    }
