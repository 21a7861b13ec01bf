/*
 * Defines the mission and patient form screens; each compiled entry wraps its content in
 * compiledFormScreen. Neither content function keeps its own copy of the report: every field
 * change copies bilan with one value changed and hands it to onChange. The mission screen also
 * applies RASSUR missions, whether received automatically or returned by the watch activity,
 * through one shared accept path. The patient entry keys its content on the draft generation.
 */
package fr.jaldeza.app

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** Mission (route "mission"), called in compiled form by the navigation. */
internal fun MissionScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { MissionContent(bilan, onChange, onBack, onNext) }

/**
 * The experimental layout opt-in is needed for the FlowRow that holds the reason chips.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MissionContent(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit) {
    // The context also serves the service lookup below, which is re-read from storage only when
    // the report's bureau service id changes, and the watch launch.
    val context = LocalContext.current
    // Missions sent by the SAMU portal to the service's vehicle fill this report once accepted.
    val service = remember(bilan.bureauServiceId) { loadActiveAmbuService(context) }
    // Gates both automatic reception and the clickable status line; a missing stored PlayAccessUi
    // falls back to its defaults.
    val rassur = distributionFeatureEnabled(BuildConfig.PLAY_DISTRIBUTION, true, securePrefs(context).loadPlayAccessUi() ?: PlayAccessUi(), "feature_rassur_recopy_v1")
    // Returns true only when rassurMissionBilan yields a report, which is then sent to onChange; a
    // null result leaves the report unchanged.
    val accept = { payload: String -> rassurMissionBilan(bilan, payload)?.also(onChange) != null }
    // Without an active service the vehicle label and service id are empty strings; the callback
    // ignores its last three arguments.
    RassurAutomaticReception(bilan, service?.vehicule?.libelle.orEmpty(), service?.id.orEmpty(), rassur, { payload, _, _, _ -> accept(payload) })
    // The RASSUR status line opens the visible watch (login, vehicle code); the mission it accepts fills the report as the reception does.
    val watch = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> result.data?.getStringExtra(RASSUR_MISSION_EXTRA)?.let(accept) }
    FormScreen("Mission", "Motif, lieu et horaires de l'intervention", onBack, onNext, "PATIENT") {
        // The status text is clickable only when the feature is on; a watch result lacking data or
        // the mission extra is ignored.
        Text(RassurReceptionStatus.text, Modifier.fillMaxWidth().clickable(rassur) { watch.launch(Intent(context, RassurWatchActivity::class.java)) }, color = uiText)
        Field("N° d'intervention", bilan.numeroIntervention, { onChange(bilan.copy(numeroIntervention = it)) })
        // Stored exactly as typed; the numeric keyboard is the only constraint applied here, as
        // for the two time fields.
        Field("Date", bilan.date, { onChange(bilan.copy(date = it)) }, keyboard = KeyboardType.Number)
        Text("MOTIF", color = uiText)
        // The chips are re-derived from the motif text on each composition, so the chips and the
        // précisions field edit one string. A tap toggles: with {A} selected, tapping B passes {A,
        // B} to withMissionReasonSelection.
        val reasons = selectedMissionReasons(bilan.motif)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MISSION_REASON_CHOICES.forEach { reason ->
                FilterChip(reason in reasons, { onChange(bilan.copy(motif = withMissionReasonSelection(bilan.motif, if (reason in reasons) reasons - reason else reasons + reason))) }, { Text(reason) })
            }
        }
        Field("Motif (précisions)", bilan.motif, { onChange(bilan.copy(motif = it)) }, lines = 2)
        // Text and selection go out in one copy, because two onChange calls built from the same
        // bilan would drop the first change.
        AddressAutocomplete("LIEU D'INTERVENTION", bilan.lieuIntervention, bilan.lieuInterventionSelection, { text, selection -> onChange(bilan.copy(lieuIntervention = text, lieuInterventionSelection = selection)) })
        Field("Heure d'appel", bilan.heureAppel, { onChange(bilan.copy(heureAppel = it)) }, keyboard = KeyboardType.Number)
        Field("Heure d'arrivée sur les lieux", bilan.heureSurPlace, { onChange(bilan.copy(heureSurPlace = it)) }, keyboard = KeyboardType.Number)
        // Also overwritten with the service crew label whenever a service is opened from the
        // service screen.
        Field("Équipage", bilan.equipage, { onChange(bilan.copy(equipage = it)) })
    }
}

/** Patient (route "patient"), called in compiled form by the navigation; a new draft resets the fields' state. */
internal fun PatientScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, draftGeneration: Long, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { key(draftGeneration) { PatientContent(bilan, onChange, onBack, onNext) } }

/**
 * The identity and insurance fields here are the invoice annex's fallback when a matching mission
 * has no snapshot.
 */
@Composable
fun PatientContent(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit) {
    FormScreen("Patient", "Identité et couverture sociale", onBack, onNext, "SUIVANT") {
        Field("Nom", bilan.nom, { onChange(bilan.copy(nom = it)) })
        Field("Prénom", bilan.prenom, { onChange(bilan.copy(prenom = it)) })
        // The fields hold the digits; the report keeps the formatted text.
        OutlinedTextField(bilan.dateNaissance.filter(Char::isDigit), { onChange(bilan.copy(dateNaissance = formatBirthDate(it.filter(Char::isDigit).take(8)))) }, Modifier.fillMaxWidth(),
            label = { Text("Date de naissance (JJ/MM/AAAA)") }, visualTransformation = BirthDateVisualTransformation, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, colors = jaldeZaFieldColors())
        Field("Poids (kg)", bilan.poids, { onChange(bilan.copy(poids = it)) }, keyboard = KeyboardType.Decimal)
        // As with the birth date, the field shows digits only and each change is stored formatted
        // by formatSocialSecurityNumber; the visual transformation affects display only.
        OutlinedTextField(bilan.numeroSecuriteSociale.socialSecurityNumberDigits(), { onChange(bilan.copy(numeroSecuriteSociale = formatSocialSecurityNumber(it.socialSecurityNumberDigits()))) }, Modifier.fillMaxWidth(),
            label = { Text("N° de sécurité sociale") }, visualTransformation = SocialSecurityNumberVisualTransformation, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, colors = jaldeZaFieldColors())
        // Receives the whole report and onChange, so any field it sets goes through the same copy
        // path.
        PatientInsuranceCapture(bilan, onChange)
        // normalizeOptionalAmc runs on every keystroke, not on save.
        Field("N° AMC", bilan.numeroAmc, { onChange(bilan.copy(numeroAmc = normalizeOptionalAmc(it))) }, keyboard = KeyboardType.Number)
        Field("Mutuelle", bilan.nomMutuelle, { onChange(bilan.copy(nomMutuelle = it)) })
    }
}
