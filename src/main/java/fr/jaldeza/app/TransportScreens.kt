/*
 * Builds the transport, refusal and absent-patient forms and the pure functions that mark a
 * report's outcome. Each compiled entry point wraps its composable content through
 * compiledFormScreen. Every edit is written back through onChange as a modified copy of the bilan.
 * withTransportRefusal and withPatientAbsent each set their own flag and clear the other's, so
 * only one of the two outcomes is active. patientAbsentReportRows turns the absent-patient data
 * into label and value rows, but only while that outcome is active.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * The third choice is the same text that withTransportRefusal writes. withPatientAbsent writes
 * "Patient absent", which is not in this list.
 */
val TRANSPORT_CHOICES = listOf("Transport ambulance", "Transport médicalisé SMUR", "Laissé sur place")
val REINFORCEMENT_TYPES = listOf("SMUR", "Sapeurs-pompiers", "Police / gendarmerie", "Médecin")

/** Transport (route "transport"), called in compiled form by the navigation. */
internal fun TransportScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onPhotos: () -> Unit, onSynthese: () -> Unit, onRefus: () -> Unit, onAbsent: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { TransportContent(bilan, onChange, onPhotos, onSynthese, onRefus, onAbsent) }

@Composable
fun TransportContent(bilan: BilanData, onChange: (BilanData) -> Unit, onPhotos: () -> Unit, onSynthese: () -> Unit, onRefus: () -> Unit, onAbsent: () -> Unit) {
    // On this screen, back leads to onPhotos and next leads to onSynthese.
    FormScreen("Transport", "Destination, horaires et renforts", onPhotos, onSynthese, "SYNTHÈSE") {
        ChoiceGroup("MOYEN DE TRANSPORT", TRANSPORT_CHOICES, bilan.moyenTransport) { onChange(bilan.copy(moyenTransport = it)) }
        HospitalDestinationDropdown("DESTINATION", bilan.destination) { onChange(bilan.copy(destination = it)) }
        // Picking a nearby hospital overwrites the destination with its destinationLabel, just as
        // the dropdown does.
        NearbyHospitalsPanel { onChange(bilan.copy(destination = it.destinationLabel)) }
        Field("Heure d'arrivée / dépose à l'hôpital", bilan.heureArriveeHopital, { onChange(bilan.copy(heureArriveeHopital = it)) }, keyboard = KeyboardType.Number)
        // The Yes/No choice maps to a boolean: only "Oui" sets it, and any other value clears it.
        ChoiceGroup("DEMANDE DE RENFORT", listOf("Oui", "Non"), if (bilan.demandeRenfortActive) "Oui" else "Non") { onChange(bilan.copy(demandeRenfortActive = it == "Oui")) }
        // Turning reinforcement off hides the types but leaves demandeRenfortTypes unchanged in
        // the bilan.
        if (bilan.demandeRenfortActive) MultiChoiceGroup("RENFORT DEMANDÉ", REINFORCEMENT_TYPES, bilan.demandeRenfortTypes) { onChange(bilan.copy(demandeRenfortTypes = it)) }
        // A blank outcome label is shown as "à préciser".
        Text("Issue : ${bilanTransportLabel(bilan).ifBlank { "à préciser" }}", color = uiText, fontWeight = FontWeight.Bold)
        // Both buttons use weight(1f), so they share the row equally.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onRefus, Modifier.weight(1f)) { Text("REFUS DE TRANSPORT") }
            OutlinedButton(onAbsent, Modifier.weight(1f)) { Text("PATIENT ABSENT") }
        }
    }
}

/** Refusal of transport (route "refus_transport"): validating closes the report without transport. */
internal fun RefusTransportScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { RefusTransportContent(bilan, onChange, onBack, onNext) }

/**
 * The refusal time set by the user is kept, and only a blank one is filled with currentTime(). So
 * "14:30" stays, while "" becomes the current time.
 */
fun withTransportRefusal(bilan: BilanData): BilanData = bilan.copy(
    refusTransportActif = true, patientAbsentActif = false, moyenTransport = "Laissé sur place",
    refusTransportHeure = bilan.refusTransportHeure.ifBlank { currentTime() }
)

@Composable
fun RefusTransportContent(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit) {
    // Validating writes the refusal into the bilan first and only then calls onNext.
    FormScreen("Refus de transport", "Le patient refuse d'être transporté", onBack, { onChange(withTransportRefusal(bilan)); onNext() }, "VALIDER LE REFUS") {
        Field("Motif du refus et informations données au patient", bilan.refusTransportMotif, { onChange(bilan.copy(refusTransportMotif = it)) }, lines = 3)
        Field("Heure du refus", bilan.refusTransportHeure, { onChange(bilan.copy(refusTransportHeure = it)) }, keyboard = KeyboardType.Number)
        Text("La signature du patient est demandée à l'étape suivante.", color = uiText)
    }
}

/**
 * A bilan without absent-patient data starts from a default PatientAbsentData, so the first edit
 * creates it. The default change is a predefined closure object.
 */
fun patientAbsentEdit(bilan: BilanData, onChange: (BilanData) -> Unit, change: (PatientAbsentData) -> PatientAbsentData = PatientAbsentFlowPatientAbsentScreenEditClosure) =
    onChange(bilan.copy(patientAbsent = change(bilan.patientAbsent ?: PatientAbsentData())))

fun patientAbsentNowTime(): String = currentTime()

/**
 * Unlike the refusal time, the validation date is set again each time the finding is validated.
 */
fun withPatientAbsent(bilan: BilanData): BilanData = bilan.copy(
    patientAbsentActif = true, refusTransportActif = false, moyenTransport = "Patient absent",
    patientAbsent = (bilan.patientAbsent ?: PatientAbsentData()).copy(dateHeureValidation = currentDateTime())
)

// The absent patient's findings as rows of the report's transport section.
fun patientAbsentReportRows(bilan: BilanData): List<Pair<String, String>> = bilan.patientAbsent?.takeIf { bilan.patientAbsentActif }?.let { d ->
    listOf("Patient absent — motif" to listOf(d.motif, d.autreMotif).filter { it.isNotBlank() }.joinToString(" : "), "Heure du constat" to d.heureConstat,
        "Tentatives de contact" to d.contactPatient, "Contact téléphonique" to d.contactTelephonique,
        "Personne présente" to listOf(d.personnePresente, d.personnePresenteDetails).filter { it.isNotBlank() }.joinToString(" — "),
        "Régulation informée" to listOf(d.regulationInformee, d.heureRegulation).filter { it.isNotBlank() }.joinToString(" à "),
        "Consignes de la régulation" to d.consignesRegulation, "Observations" to d.observations, "Constat validé le" to d.dateHeureValidation)
}.orEmpty()

/** Absent patient (route "patient_absent"): validating closes the report without transport. */
internal fun PatientAbsentScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { PatientAbsentContent(bilan, onChange, onBack, onNext) }

@Composable
fun PatientAbsentContent(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit) {
    // Shows defaults until the first edit. Each edit goes through patientAbsentEdit and rebuilds
    // the data from the latest bilan.
    val data = bilan.patientAbsent ?: PatientAbsentData()
    // Validating applies withPatientAbsent before onNext, so the outcome and validation date are
    // saved first.
    FormScreen("Patient absent", "Constat sans prise en charge", onBack, { onChange(withPatientAbsent(bilan)); onNext() }, "VALIDER LE CONSTAT") {
        ChoiceGroup("MOTIF", listOf("Personne sur place", "Adresse introuvable", "Patient parti", "Annulation", "Autre"), data.motif) { v -> patientAbsentEdit(bilan, onChange) { it.copy(motif = v) } }
        // The other reason, the present person's details and the regulation time are shown only
        // for matching answers. Values entered earlier stay stored when the field is hidden.
        if (data.motif == "Autre") Field("Autre motif", data.autreMotif, { v -> patientAbsentEdit(bilan, onChange) { it.copy(autreMotif = v) } })
        Field("Heure du constat", data.heureConstat, { v -> patientAbsentEdit(bilan, onChange) { it.copy(heureConstat = v) } }, keyboard = KeyboardType.Number)
        Field("Tentatives de contact sur place", data.contactPatient, { v -> patientAbsentEdit(bilan, onChange) { it.copy(contactPatient = v) } })
        // Each of these closure objects is built with the chosen value, the bilan and onChange,
        // and then invoked.
        ChoiceGroup("CONTACT TÉLÉPHONIQUE", listOf("Joint", "Sans réponse", "Numéro indisponible"), data.contactTelephonique) { PatientAbsentFlowPatientAbsentScreenClosure1x6x1(it, bilan, onChange)() }
        ChoiceGroup("PERSONNE PRÉSENTE", listOf("Oui", "Non"), data.personnePresente) { PatientAbsentFlowPatientAbsentScreenClosure1x7x1(it, bilan, onChange)() }
        if (data.personnePresente == "Oui") Field("Personne présente (qualité, propos)", data.personnePresenteDetails, PatientAbsentFlowPatientAbsentScreenClosure1x8(bilan, onChange))
        ChoiceGroup("RÉGULATION INFORMÉE", listOf("Oui", "Non"), data.regulationInformee) { PatientAbsentFlowPatientAbsentScreenClosure1x9x1(it, bilan, onChange)() }
        if (data.regulationInformee == "Oui") Field("Heure de la régulation", data.heureRegulation, { v -> patientAbsentEdit(bilan, onChange) { it.copy(heureRegulation = v) } }, keyboard = KeyboardType.Number)
        Field("Consignes de la régulation", data.consignesRegulation, { v -> patientAbsentEdit(bilan, onChange) { it.copy(consignesRegulation = v) } }, lines = 2)
        Field("Observations", data.observations, { v -> patientAbsentEdit(bilan, onChange) { it.copy(observations = v) } }, lines = 2)
    }
}
