/*
 * Builds the home screen of a bilan: a fixed list of module tiles, panels that summarise the
 * patient, the timeline, clinical vigilance and the vitals, a tile grid that adapts to the width,
 * and a bottom bar of list routes. The panels shown here only read the BilanData they are given.
 * They report every user action through callbacks: onNavigate with a route string, or onChange
 * with a new BilanData made by copy. The small closure classes at the end carry the same actions
 * as plain () -> Unit objects. Each one captures its bilan and callbacks when it is built, so any
 * copy it makes starts from that captured bilan. featureRouteAllowed blocks the "scores" route
 * unless scores are enabled.
 */
package fr.jaldeza.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Une tuile de module de l'accueil : ouvre sa route. */
data class HomeModuleTile(val title: String, val subtitle: String, val route: String)

/**
 * List order is tile order: AdaptiveModuleGrid chunks its tiles left to right, so at 3 columns
 * CONSTANTES, SCORES and EXAMEN CLINIQUE share the second row. Routes are plain strings compared
 * literally; featureRouteAllowed only recognises exactly "scores".
 */
private val homeModules = listOf(
    HomeModuleTile("PATIENT", "Identité et antécédents", "patient"),
    HomeModuleTile("MISSION", "Intervention et adresse", "mission"),
    HomeModuleTile("XABCDE", "Bilan primaire", "xabcde"),
    HomeModuleTile("CONSTANTES", "Paramètres vitaux", "constantes"),
    HomeModuleTile("SCORES", "Glasgow", "scores"),
    HomeModuleTile("EXAMEN CLINIQUE", "Thèmes cliniques", "examen"),
    HomeModuleTile("TRAUMATISME", "Lésions et localisation", "traumatisme"),
    HomeModuleTile("AVC", "Signes et heure de début", "avc"),
    HomeModuleTile("ARRÊT CARDIAQUE", "Heure et gestes", "arret_cardiaque"),
    HomeModuleTile("CONVULSIONS", "Crise convulsive", "convulsions"),
    HomeModuleTile("OBSTÉTRIQUE", "Malinas et Apgar", "obstetrique"),
    HomeModuleTile("TENTATIVE DE SUICIDE", "Moyen et circonstances", "ts"),
    HomeModuleTile("PLE", "Événement et traitements", "ple"),
    HomeModuleTile("OXYGÉNOTHÉRAPIE", "Administration d'oxygène", "oxygenotherapie"),
    HomeModuleTile("MATÉRIEL", "Matériel utilisé", "materiel"),
    HomeModuleTile("PHOTOS", "Documents et ECG", "photos"),
    HomeModuleTile("TRANSPORT", "Destination et issue", "transport"),
    HomeModuleTile("SYNTHÈSE", "Bilan complet", "synthese"),
    HomeModuleTile("FEUILLE DE ROUTE", "Transport et facturation", "feuille_route"),
    HomeModuleTile("AUTRES MODULES", "Service et contrôles", "autres_modules"),
)

/** Les scores cliniques ne s'ouvrent que s'ils sont activés. */
fun featureRouteAllowed(route: String, scoresEnabled: Boolean): Boolean = route != "scores" || scoresEnabled

/** Accueil (route "accueil"), appelé sous forme compilée par la navigation. */
fun AccueilScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onNavigate: (String) -> Unit, activeService: ActiveAmbuService?, scoresEnabled: Boolean, composer: Composer, changed: Int, default: Int) =
    compiledFormScreen(composer, changed) {
        // The scroll state is remembered at the top of the screen, so it survives recompositions
        // of the column below, and it is handed to the content closure.
        val scroll = rememberScrollState()
        Column(Modifier.fillMaxSize()) {
            // The warning button appears only when no service is active, and it sits above the
            // content. Its onClick object is remembered with onNavigate as the key, so it is
            // rebuilt only when the navigation callback changes.
            if (activeService == null) {
                OutlinedButton(onClick = remember(onNavigate) { MainActivityAccueilScreenClosure1x3x1x1x1(onNavigate) }, modifier = Modifier.fillMaxWidth().padding(10.dp)) {
                    Text("AUCUN SERVICE ACTIF — OUVRIR LE SERVICE", color = uiOrange)
                }
            }
            // BoxWithConstraints takes the space left under the optional button and exposes its
            // measured size to the content.
            BoxWithConstraints(Modifier.fillMaxSize()) {
                // The content closure is called with the BoxWithConstraints scope as its receiver
                // (this), so it can read the available width. It also receives the scroll state,
                // the bilan, the service, both callbacks, the module list and the scores flag.
                MainActivityAccueilScreenClosure1x1(scroll, bilan, activeService, onNavigate, onChange, homeModules, scoresEnabled)(this)
            }
        }
    }

/**
 * Shared card: a rounded 12dp panel with a 1dp border in the accent colour, and the title in bold
 * accent at 14sp above the content, with 6dp between children.
 */
@Composable
private fun HomePanel(title: String, modifier: Modifier = Modifier.fillMaxWidth(), accent: Color = uiCyan, onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // clickable is added only when onClick is non-null. It comes before padding, so the 12dp inner
    // padding is part of the touch area.
    Column(
        modifier.background(uiPanel, RoundedCornerShape(12.dp)).border(BorderStroke(1.dp, accent), RoundedCornerShape(12.dp))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(title, color = accent, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        content()
    }
}

/**
 * Tapping anywhere on the panel opens "patient".
 */
@Composable
fun FuturisticIdentityPanel(bilan: BilanData, activeService: ActiveAmbuService?, onNavigate: (String) -> Unit) =
    HomePanel("PATIENT", onClick = { onNavigate("patient") }) {
        // nom comes before prenom and blank parts are dropped, so nom "DURAND" with an empty
        // prenom gives "DURAND". When both are blank the text is "Patient non identifié".
        Text(listOf(bilan.nom, bilan.prenom).filter { it.isNotBlank() }.joinToString(" ").ifBlank { "Patient non identifié" }, color = uiText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // The birth line appears only when a birth date is entered. The age group label is derived
        // from calculateAgeInMonths of that same string.
        if (bilan.dateNaissance.isNotBlank()) Text("Né(e) le ${bilan.dateNaissance} — ${patientAgeGroup(calculateAgeInMonths(bilan.dateNaissance)).displayName}", color = uiMuted)
        if (bilan.motif.isNotBlank()) Text("Motif : ${bilan.motif}", color = uiText)
        if (bilan.numeroIntervention.isNotBlank()) Text("Intervention n° ${bilan.numeroIntervention}", color = uiMuted)
        // With an active service, shows its date, slot, vehicle and crew names separated by
        // commas; otherwise shows a fixed notice.
        Text(
            activeService?.let { s -> "Service ${s.date} ${s.creneau} — ${s.vehicule.displayName()} — ${s.equipage.joinToString(", ") { it.displayName() }}" }
                ?: "Aucun service actif",
            color = uiMuted,
        )
    }

/**
 * Two buttons of equal weight: the SAMU button only calls onSamuSummary, and the other stamps the
 * arrival time.
 */
@Composable
fun QuickTransmissionButtons(bilan: BilanData, onChange: (BilanData) -> Unit, onSamuSummary: () -> Unit) =
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onSamuSummary, Modifier.weight(1f)) { Text("TRANSMISSION SAMU") }
        // Stamps ARRIVEE_DESTINATION with currentTime() through withChronologyTime and passes the
        // new bilan to onChange. Every tap overwrites the stamp with the new time.
        OutlinedButton({ onChange(withChronologyTime(bilan, InterventionChronologyStep.ARRIVEE_DESTINATION, currentTime())) }, Modifier.weight(1f)) {
            // The label adds heureArriveeHopital only when it is non-blank, as in "ARRIVÉE HÔPITAL
            // 14:32"; otherwise it shows the plain label.
            Text(bilan.heureArriveeHopital.ifBlank { null }?.let { "ARRIVÉE HÔPITAL $it" } ?: "ARRIVÉE HÔPITAL")
        }
    }

/**
 * One row per InterventionChronologyStep, in enum declaration order. A step with no time shows
 * "--:--". Tapping the panel opens "chronologie_detail".
 */
@Composable
fun FuturisticTimelinePanel(bilan: BilanData, onNavigate: (String) -> Unit) =
    HomePanel("CHRONOLOGIE", onClick = { onNavigate("chronologie_detail") }) {
        InterventionChronologyStep.entries.forEach { step ->
            Row(Modifier.fillMaxWidth()) {
                Text(step.buttonLabel, color = uiMuted, modifier = Modifier.weight(1f))
                Text(chronologyTime(bilan, step).ifBlank { "--:--" }, color = uiText, fontWeight = FontWeight.Bold)
            }
        }
    }

/**
 * The panel itself has no onClick; only its three buttons navigate.
 */
@Composable
fun FuturisticBodyHub(bilan: BilanData, onNavigate: (String) -> Unit) =
    HomePanel("BILAN CORPOREL", accent = uiTeal) {
        // Counts lesions through traumaAssessmentOf(bilan), not from the traumatismeLesions field
        // directly.
        Text("${traumaAssessmentOf(bilan).lesions.size} lésion(s) traumatique(s) notée(s)", color = uiText)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("XABCDE" to "xabcde", "EXAMEN" to "examen", "TRAUMA" to "traumatisme").forEach { (label, route) ->
                OutlinedButton({ onNavigate(route) }, Modifier.weight(1f)) { Text(label) }
            }
        }
    }

/**
 * The alerts are computed once per composition, and that single list drives the border colour, the
 * alert blocks and the choice of button.
 */
@Composable
fun ClinicalVigilancePanel(bilan: BilanData, onNavigate: (String) -> Unit, onRequestSmur: () -> Unit, onCancelReinforcement: () -> Unit) {
    val alerts = clinicalVigilanceAlerts(bilan)
    // The accent is green only when there are no alerts and red as soon as there is one, whatever
    // its level.
    HomePanel("VIGILANCE CLINIQUE", accent = if (alerts.isEmpty()) uiGreen else uiRed) {
        if (alerts.isEmpty()) Text("Aucune alerte de vigilance", color = uiMuted)
        alerts.forEach { alert ->
            val color = when (alert.level) {
                ClinicalVigilanceLevel.RED -> uiRed
                ClinicalVigilanceLevel.ORANGE -> uiOrange
                ClinicalVigilanceLevel.INFORMATION -> uiCyan
            }
            // Each alert block is clickable as a whole and opens that alert's own route.
            Column(Modifier.fillMaxWidth().clickable { onNavigate(alert.route) }) {
                Text("${alert.module} — ${alert.title}", color = color, fontWeight = FontWeight.Bold)
                alert.reasons.forEach { Text("• $it", color = uiText) }
                Text(alert.action, color = uiMuted)
            }
        }
        // An active reinforcement request takes priority: its cancel button shows even when there
        // are no alerts. The SMUR request button is offered only when there are alerts and no
        // request is active.
        if (bilan.demandeRenfortActive) {
            Text("Renfort demandé : ${bilan.demandeRenfortTypes.ifBlank { "à préciser" }}", color = uiOrange)
            OutlinedButton(onCancelReinforcement) { Text("ANNULER LA DEMANDE DE RENFORT") }
        } else if (alerts.isNotEmpty()) {
            OutlinedButton(onRequestSmur) { Text("DEMANDER LE SMUR") }
        }
    }
}

/**
 * Shows seven fixed rows. A value turns red only when its row has a reference and
 * isOutsideAgeBasedReference says it is out of range. Glycémie and Glasgow have no reference, so
 * they are never red. Blank values show "—".
 */
@Composable
fun QuickVitalsPanel(bilan: BilanData, onOpenVitals: () -> Unit, modifier: Modifier) =
    HomePanel("CONSTANTES", modifier, onClick = onOpenVitals) {
        // Age in months is computed once from dateNaissance and reused for every row's range
        // check.
        val ageMonths = calculateAgeInMonths(bilan.dateNaissance)
        listOf(
            Triple("Pouls", VitalReference.PULSE, bilan.pouls),
            Triple("Tension", VitalReference.SYSTOLIC_BLOOD_PRESSURE, bilan.tension),
            Triple("SpO2", VitalReference.OXYGEN_SATURATION, bilan.spo2),
            Triple("FR", VitalReference.RESPIRATORY_RATE, bilan.frequenceRespiratoire),
            Triple("Température", VitalReference.TEMPERATURE, bilan.temperature),
            Triple("Glycémie", null, bilan.glycemie),
            Triple("Glasgow", null, bilan.glasgow),
        ).forEach { (label, reference, value) ->
            val outside = reference != null && isOutsideAgeBasedReference(reference, value, ageMonths)
            Row(Modifier.fillMaxWidth()) {
                Text(label, color = uiMuted, modifier = Modifier.weight(1f))
                Text(value.ifBlank { "—" }, color = if (outside) uiRed else uiText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
        }
    }

@Composable
fun AdaptiveModuleGrid(tiles: List<HomeModuleTile>, onNavigate: (String) -> Unit, scroll: ScrollState) =
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Columns = whole number of 220dp widths, clamped to 2..5. For example, 700dp gives 3,
        // 300dp gives 1 and is raised to 2, and 1400dp gives 6 and is lowered to 5.
        val columns = (maxWidth / 220.dp).toInt().coerceIn(2, 5)
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            tiles.chunked(columns).forEach { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    row.forEach { tile ->
                        HomePanel(tile.title, Modifier.weight(1f), onClick = { onNavigate(tile.route) }) {
                            Text(tile.subtitle, color = uiMuted, fontSize = 12.sp)
                        }
                    }
                    // Pads a short last row with weighted spacers so its tiles keep the width of
                    // the full rows. With 20 tiles in 3 columns, the last row holds 2 tiles and 1
                    // spacer.
                    repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }

/**
 * Four buttons of equal weight open the list screens.
 */
@Composable
fun FuturisticBottomBar(onNavigate: (String) -> Unit) =
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf("BROUILLONS" to "brouillons", "HISTORIQUE" to "historique", "ENVOIS EN ATTENTE" to "envois_attente", "EXPORT" to "export").forEach { (label, route) ->
            OutlinedButton({ onNavigate(route) }, Modifier.weight(1f)) { Text(label, fontSize = 12.sp) }
        }
    }

/**
 * Opens "synthese_samu"; the class right after it does the same.
 */
internal class MainActivityAccueilScreenClosure1x1x1x1x1x1x1(private val onNavigate: (String) -> Unit) : () -> Unit {
    override fun invoke() = onNavigate("synthese_samu")
}

internal class MainActivityAccueilScreenClosure1x1x1x3x1(private val onNavigate: (String) -> Unit) : () -> Unit {
    override fun invoke() = onNavigate("synthese_samu")
}

/**
 * Opens "constantes"; 1x1x1x2x1 does the same.
 */
internal class MainActivityAccueilScreenClosure1x1x1x1x3x1(private val onNavigate: (String) -> Unit) : () -> Unit {
    override fun invoke() = onNavigate("constantes")
}

internal class MainActivityAccueilScreenClosure1x1x1x2x1(private val onNavigate: (String) -> Unit) : () -> Unit {
    override fun invoke() = onNavigate("constantes")
}

internal class MainActivityAccueilScreenClosure1x1x1x1x2x1(
    private val onChange: (BilanData) -> Unit,
    private val bilan: BilanData,
    private val onNavigate: (String) -> Unit,
) : () -> Unit {
    /**
     * Marks reinforcement as requested, with SMUR among its types, and only then navigates to
     * "transport". onChange therefore runs before the screen changes.
     */
    override fun invoke() {
        // SMUR is appended only when reinforcementTypeSelected does not find it already. For
        // example, "VSAV" becomes "VSAV, SMUR", an empty string becomes "SMUR", and a string that
        // already contains SMUR stays as it is.
        val types = if (reinforcementTypeSelected(bilan.demandeRenfortTypes, "SMUR")) bilan.demandeRenfortTypes
        else listOf(bilan.demandeRenfortTypes, "SMUR").filter { it.isNotBlank() }.joinToString(", ")
        onChange(bilan.copy(demandeRenfortActive = true, demandeRenfortTypes = types))
        onNavigate("transport")
    }
}

/**
 * Cancelling clears only the active flag and keeps demandeRenfortTypes. A later SMUR request
 * starts from those kept types.
 */
internal class MainActivityAccueilScreenClosure1x1x1x1x2x2(private val onChange: (BilanData) -> Unit, private val bilan: BilanData) : () -> Unit {
    override fun invoke() = onChange(bilan.copy(demandeRenfortActive = false))
}
