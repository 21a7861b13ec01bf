/*
 * Compose screens for the crew's operational modules: a route menu, opening and ending a service,
 * vehicle and material checks, anomalies, the history of closed services and a quality dashboard.
 * Each screen's navigation-facing function takes a Composer and change flags and hands a private
 * @Composable content function to compiledFormScreen. The content functions hold form state in
 * remembered MutableStates, read and write records through the storage functions alongside, and
 * render inside FormScreen with one primary action. Some state is keyed on the active service's
 * id, so another service reloads it. The lists shown by the history, anomaly and dashboard screens
 * are loaded once per entry into the composition.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Only "Anomalie" adds to materialControlIssueCount, so "Non contrôlé" is not counted as an issue.
 */
private val TEST_RESULTS = listOf("Conforme", "Anomalie", "Non contrôlé")

@Composable
private fun CheckRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Only the checkbox reacts to taps; the label is plain text beside it.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, onChange)
        Text(label, color = uiText)
    }
}

@Composable
private fun StatusText(status: MutableState<String>) {
    // A blank status renders nothing, so setting it to "" hides the message.
    if (status.value.isNotBlank()) Text(status.value, fontWeight = FontWeight.Bold, color = uiText)
}

/** Other modules (route "autres_modules"), called in compiled form by the navigation. */
internal fun OtherModulesScreen(context: Context, service: ActiveAmbuService?, onBack: () -> Unit, onNavigate: (String) -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { OtherModulesContent(service, onBack, onNavigate) }

@Composable
private fun OtherModulesContent(service: ActiveAmbuService?, onBack: () -> Unit, onNavigate: (String) -> Unit) {
    // Falls back to a placeholder when the crew label is blank, and to a distinct text when no
    // service is open.
    val subtitle = service?.let { "Service du ${it.date} — ${it.crewLabel().ifBlank { "équipage à compléter" }}" } ?: "Aucun service ouvert"
    // The primary action opens the service screen. Each route below is passed unchanged to
    // onNavigate; the labels are upper-cased only for display.
    FormScreen("Autres modules", subtitle, onBack, { onNavigate("service") }, "SERVICE") {
        listOf(
            "service" to "Prise / fin de service", "controle_vehicule" to "Contrôle véhicule", "controle_materiel" to "Contrôle matériel",
            "anomalies" to "Anomalies", "historique_service" to "Historique des services", "qualite" to "Tableau de bord qualité",
            "feuille_route" to "Feuille de route", "envois_attente" to "Centre des envois", "historique" to "Historique des bilans",
            "brouillons" to "Brouillons", "apparence" to "Apparence",
        ).forEach { (route, label) ->
            OutlinedButton(onClick = { onNavigate(route) }, modifier = Modifier.fillMaxWidth()) { Text(label.uppercase(), color = uiText) }
        }
    }
}

/** Opening / ending of the crew's service (route "service"), called in compiled form by the navigation. */
internal fun ServiceManagementScreen(
    context: Context,
    service: ActiveAmbuService?,
    onServiceChange: (ActiveAmbuService?) -> Unit,
    onBack: () -> Unit,
    onMaterialControl: () -> Unit,
    onAnomalies: () -> Unit,
    onHistory: () -> Unit,
    composer: Composer,
    changed: Int,
) = compiledFormScreen(composer, changed) {
    ServiceManagementContent(context, service, onServiceChange, onBack, onMaterialControl, onAnomalies, onHistory)
}

@Composable
private fun ServiceManagementContent(
    context: Context,
    service: ActiveAmbuService?,
    onServiceChange: (ActiveAmbuService?) -> Unit,
    onBack: () -> Unit,
    onMaterialControl: () -> Unit,
    onAnomalies: () -> Unit,
    onHistory: () -> Unit,
) {
    // Keyed on the service id, so opening, switching or ending a service resets these fields. With
    // no service or an empty crew, the form starts with two blank members, the second preset to
    // "Auxiliaire".
    val crew = remember(service?.id) { mutableStateOf(service?.equipage?.ifEmpty { null } ?: listOf(ServiceCrewMember(), ServiceCrewMember(role = "Auxiliaire"))) }
    val vehicle = remember(service?.id) { mutableStateOf(service?.vehicule ?: ServiceVehicle()) }
    // With no service, the slot default of a fresh ActiveAmbuService is used.
    val creneau = remember(service?.id) { mutableStateOf(service?.creneau ?: ActiveAmbuService().creneau) }
    val secteur = remember(service?.id) { mutableStateOf(service?.secteur.orEmpty()) }
    // Loaded once per composition, and reloaded only after a successful save.
    val directory = remember { mutableStateOf(loadServiceCrewDirectory(context)) }
    // Not keyed on the service, so a message survives the field reset that follows opening or
    // ending a service.
    val status = remember { mutableStateOf("") }
    // "Open" in the subtitle requires actif to be true, not just a service being passed.
    val subtitle = if (service?.actif == true) "Service ouvert le ${service.date} à ${service.heureDebutReelle}" else "Ouvrir le service de l'équipage"
    FormScreen("Service", subtitle, onBack, onMaterialControl, "CONTRÔLE MATÉRIEL") {
        crew.value.forEachIndexed { index, member ->
            fun update(changed: ServiceCrewMember) { crew.value = crew.value.toMutableList().also { it[index] = changed } }
            Text("ÉQUIPIER ${index + 1}", fontWeight = FontWeight.Bold, color = uiText)
            Field("Nom", member.nom, { update(member.copy(nom = it)) })
            Field("Prénom", member.prenom, { update(member.copy(prenom = it)) })
            ChoiceGroup("Qualification", SERVICE_CREW_ROLE_CHOICES, serviceCrewRoleChoice(member.role), { update(member.copy(role = it)) })
            // Offers up to six directory members whose id is not already in the crew. Tapping one
            // replaces this member wholesale, id included, which then hides that suggestion in
            // every row.
            directory.value.filter { known -> crew.value.none { it.id == known.id } }.take(6).forEach { known ->
                OutlinedButton(onClick = { update(known) }) { Text(known.displayName(), color = uiText) }
            }
        }
        // Appends an empty member; rows left with neither name nor first name are ignored when
        // saving.
        OutlinedButton(onClick = { crew.value = crew.value + ServiceCrewMember() }) { Text("AJOUTER UN ÉQUIPIER", color = uiText) }
        Text("VÉHICULE", fontWeight = FontWeight.Bold, color = uiText)
        Field("Véhicule", vehicle.value.libelle, { vehicle.value = vehicle.value.copy(libelle = it) })
        // The registration is stored upper-cased as it is typed.
        Field("Immatriculation", vehicle.value.immatriculation, { vehicle.value = vehicle.value.copy(immatriculation = it.uppercase()) })
        ChoiceGroup("Type", listOf("ASSU", "VSL"), vehicle.value.type, { vehicle.value = vehicle.value.copy(type = it) })
        Field("Créneau", creneau.value, { creneau.value = it })
        Field("Secteur", secteur.value, { secteur.value = it })
        Button(onClick = {
            val registered = crew.value.filter { it.nom.isNotBlank() || it.prenom.isNotBlank() }.map(::serviceCrewForRegistration)
            when {
                // Members with a name or first name are mapped through serviceCrewForRegistration,
                // and a null from it is reported as a missing qualification. The rules are checked
                // in order, so only the first failure shows: no member, then a missing
                // qualification, then neither vehicle label nor registration.
                registered.isEmpty() -> status.value = "Renseignez au moins un équipier."
                registered.any { it == null } -> status.value = "Qualification à choisir pour chaque équipier (${SERVICE_CREW_ROLE_CHOICES.joinToString(" / ")})."
                (vehicle.value.libelle + vehicle.value.immatriculation).isBlank() -> status.value = "Renseignez le véhicule."
                else -> {
                    // Copying the current service keeps its id and other fields; with none, a new
                    // ActiveAmbuService supplies them. actif is forced to true.
                    val opened = (service ?: ActiveAmbuService()).copy(
                        equipage = registered.filterNotNull(), vehicule = vehicle.value, creneau = creneau.value, secteur = secteur.value, actif = true
                    )
                    // The crew directory is updated only after the service itself has been saved.
                    if (saveActiveAmbuService(context, opened)) {
                        saveServiceCrewDirectory(context, directory.value + opened.equipage)
                        // Reloaded from storage so the suggestions show the list as
                        // serviceCrewDirectoryEntries and the 200 cap left it.
                        directory.value = loadServiceCrewDirectory(context)
                        status.value = "Service enregistré : ${opened.crewLabel()} — ${opened.vehicleLabel()}."
                        // If the passed service's id differs from the previous one, the id-keyed
                        // fields above reset on the next composition.
                        onServiceChange(opened)
                    } else {
                        // A failed save changes nothing else: no directory update and no service
                        // change.
                        status.value = "Enregistrement sécurisé impossible."
                    }
                }
            }
        }, modifier = Modifier.fillMaxWidth()) { Text(if (service == null) "OUVRIR LE SERVICE" else "ENREGISTRER LE SERVICE") }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onAnomalies) { Text("ANOMALIES", color = uiText) }
            OutlinedButton(onClick = onHistory) { Text("HISTORIQUE DES SERVICES", color = uiText) }
        }
        // Ending is offered for any passed service, whether or not actif is set.
        if (service != null) {
            OutlinedButton(onClick = {
                val closed = closeActiveAmbuService(context, service)
                if (closed == null) {
                    // A null from closeActiveAmbuService means the history or active-slot write
                    // failed; the screen keeps the service.
                    status.value = "Clôture du service impossible."
                } else {
                    status.value = "Service terminé à ${closed.heureFinReelle} et ajouté à l'historique."
                    // Clearing the service resets the form to its defaults through the id key.
                    onServiceChange(null)
                }
            }, modifier = Modifier.fillMaxWidth()) { Text("TERMINER LE SERVICE", color = uiRed) }
        }
        StatusText(status)
    }
}

/** Vehicle check (route "controle_vehicule"), called in compiled form by the navigation. */
internal fun OperationalVehicleControlScreen(context: Context, service: ActiveAmbuService?, onBack: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { OperationalVehicleControlContent(context, service, onBack) }

@Composable
private fun OperationalVehicleControlContent(context: Context, activeService: ActiveAmbuService?, onBack: () -> Unit) {
    // Looks up, once per service id, the latest check saved for this service and its vehicle. Null
    // means the form starts from the service's vehicle and crew only.
    val currentServiceControl = remember(activeService?.id) {
        activeService?.let { latestVehicleControlFor(context, it.vehicleLabel(), it.vehicule.immatriculation, it.id) }
    }
    // Holds the check that the PDF and send buttons act on. It starts as the prefilled check and
    // resets when the service id changes.
    val lastSavedControl = remember(activeService?.id) { mutableStateOf(currentServiceControl) }
    // These field states remember without a key, so they keep their first values for as long as
    // this composition lives.
    val vehicleLabel = remember { mutableStateOf(currentServiceControl?.vehicle ?: activeService?.vehicleLabel().orEmpty()) }
    val registration = remember { mutableStateOf(currentServiceControl?.registration ?: activeService?.vehicule?.immatriculation.orEmpty()) }
    // Unticked defaults count as issues, so a new check scores 8 in vehicleControlIssueCount until
    // boxes are ticked.
    val documents = remember { mutableStateOf(currentServiceControl?.documents ?: false) }
    val lights = remember { mutableStateOf(currentServiceControl?.lights ?: false) }
    val warningLights = remember { mutableStateOf(currentServiceControl?.warningLights ?: false) }
    val siren = remember { mutableStateOf(currentServiceControl?.siren ?: false) }
    val tires = remember { mutableStateOf(currentServiceControl?.tires ?: false) }
    val fuel = remember { mutableStateOf(currentServiceControl?.fuel ?: false) }
    val cleanliness = remember { mutableStateOf(currentServiceControl?.cleanliness ?: false) }
    val bodywork = remember { mutableStateOf(currentServiceControl?.bodywork ?: false) }
    val observations = remember { mutableStateOf(currentServiceControl?.observations.orEmpty()) }
    // With no earlier check, the first crew member's display name is proposed as validator.
    val validator = remember { mutableStateOf(currentServiceControl?.validatedBy ?: activeService?.equipage?.firstOrNull()?.displayName().orEmpty()) }
    val status = remember { mutableStateOf("") }
    // One flag serves both the PDF and send buttons, so while either runs both are disabled.
    val operationInProgress = remember { mutableStateOf(false) }
    // The save action receives every field state plus the prefilled check and lastSavedControl,
    // and FormScreen runs it as the primary action.
    val save = MainActivityOperationalVehicleControlScreenClosure1x13(
        currentServiceControl, activeService, context, lastSavedControl, vehicleLabel, registration, documents, lights, warningLights,
        siren, tires, fuel, cleanliness, bodywork, observations, validator, status
    )
    // The subtitle falls back to "Début de service" when there is no service or its crew label is
    // blank.
    FormScreen("Contrôle véhicule", activeService?.crewLabel()?.ifBlank { null } ?: "Début de service", onBack, save, "VALIDER LE CONTRÔLE") {
        Field("Véhicule", vehicleLabel.value, MainActivityOperationalVehicleControlScreenClosure1x1x1x1(vehicleLabel))
        Field("Immatriculation", registration.value, MainActivityOperationalVehicleControlScreenClosure1x1x2x1(registration))
        CheckRow("Documents véhicule présents", documents.value, MainActivityOperationalVehicleControlScreenClosure1x2x1(documents))
        CheckRow("Éclairage", lights.value, MainActivityOperationalVehicleControlScreenClosure1x3x1(lights))
        CheckRow("Feux prioritaires", warningLights.value, MainActivityOperationalVehicleControlScreenClosure1x4x1(warningLights))
        CheckRow("Avertisseur sonore", siren.value, MainActivityOperationalVehicleControlScreenClosure1x5x1(siren))
        CheckRow("Pneumatiques", tires.value, MainActivityOperationalVehicleControlScreenClosure1x6x1(tires))
        CheckRow("Carburant", fuel.value, MainActivityOperationalVehicleControlScreenClosure1x7x1(fuel))
        CheckRow("Propreté", cleanliness.value, MainActivityOperationalVehicleControlScreenClosure1x8x1(cleanliness))
        CheckRow("Carrosserie", bodywork.value, MainActivityOperationalVehicleControlScreenClosure1x9x1(bodywork))
        Field("Observations", observations.value, MainActivityOperationalVehicleControlScreenClosure1x10x1(observations), lines = 3)
        Field("Contrôle validé par", validator.value, MainActivityOperationalVehicleControlScreenClosure1x11x1(validator))
        StatusText(status)
        // PDF and sending are offered only once lastSavedControl holds a check for this service.
        if (lastSavedControl.value != null) {
            OutlinedButton(
                onClick = MainActivityOperationalVehicleControlScreenClosure1x16(context, lastSavedControl, status, operationInProgress, this),
                enabled = !operationInProgress.value, modifier = Modifier.fillMaxWidth()
            ) { Text("IMPRIMER / PARTAGER LE PDF", color = uiText) }
            Button(
                onClick = MainActivityOperationalVehicleControlScreenClosure1x17(context, lastSavedControl, status, operationInProgress),
                enabled = !operationInProgress.value, modifier = Modifier.fillMaxWidth()
            ) { MainActivityOperationalVehicleControlScreenClosure1x18(operationInProgress)(this) }
        }
    }
}

/** Material check (route "controle_materiel"), called in compiled form by the navigation. */
internal fun OperationalMaterialControlScreen(context: Context, service: ActiveAmbuService?, onBack: () -> Unit, onVehicleControl: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { OperationalMaterialControlContent(context, service, onBack, onVehicleControl) }

@Composable
private fun OperationalMaterialControlContent(context: Context, activeService: ActiveAmbuService?, onBack: () -> Unit, onVehicleControl: () -> Unit) {
    // Same lookup as the vehicle check, over material checks.
    val currentServiceControl = remember(activeService?.id) {
        activeService?.let { latestMaterialControlFor(context, it.vehicleLabel(), it.vehicule.immatriculation, it.id) }
    }
    // Sums each item's usage across all missions of the service; for example, {masques=2} and
    // {masques=1, serum=1} give {masques=3, serum=1}. Keyed on the whole service object, so new
    // usage recomputes it.
    val serviceUsage = remember(activeService) {
        activeService?.materialUsageByMission?.values.orEmpty().flatMap { it.entries }.groupBy({ it.key }, { it.value }).mapValues { it.value.sum() }
    }
    val lastSavedControl = remember(activeService?.id) { mutableStateOf(currentServiceControl) }
    // Not remembered: it is recomputed on each recomposition but read only by the remember
    // initialisers below, so only its first value matters. With no saved check, it starts from the
    // default equipment list.
    val control = currentServiceControl ?: OperationalMaterialControl(items = defaultOperationalMaterialItems())
    val vehicleLabel = remember { mutableStateOf(currentServiceControl?.vehicle ?: activeService?.vehicleLabel().orEmpty()) }
    val registration = remember { mutableStateOf(currentServiceControl?.registration ?: activeService?.vehicule?.immatriculation.orEmpty()) }
    val profile = remember { mutableStateOf(control.profile) }
    val items = remember { mutableStateOf(control.items) }
    val oxygenAvailableVerified = remember { mutableStateOf(control.oxygenAvailableVerified) }
    val oxygenFlow15Verified = remember { mutableStateOf(control.oxygenFlow15LitresVerified) }
    val dsaTest = remember { mutableStateOf(control.dsaAutoTest) }
    val electrodesExpiration = remember { mutableStateOf(control.dsaElectrodesExpiration) }
    val ecgTest = remember { mutableStateOf(control.ecgTechnicalTest) }
    val tabletTest = remember { mutableStateOf(control.tabletTechnicalTest) }
    val observations = remember { mutableStateOf(control.observations) }
    // A blank validator falls back to the first crew member's display name.
    val validator = remember { mutableStateOf(control.validatedBy.ifBlank { activeService?.equipage?.firstOrNull()?.displayName().orEmpty() }) }
    val status = remember { mutableStateOf("") }
    // Separate flags let the PDF and send buttons be disabled independently, unlike the vehicle
    // check's shared flag.
    val pdfInProgress = remember { mutableStateOf(false) }
    val bureauInProgress = remember { mutableStateOf(false) }
    val save = MainActivityOperationalMaterialControlScreenClosure1x12(
        currentServiceControl, activeService, serviceUsage, context, lastSavedControl, vehicleLabel, registration, profile, items,
        oxygenAvailableVerified, oxygenFlow15Verified, dsaTest, electrodesExpiration, ecgTest, tabletTest, observations, validator, status
    )
    // The subtitle follows the vehicle field as it is typed.
    FormScreen("Contrôle matériel", vehicleLabel.value.ifBlank { "Véhicule à renseigner" }, onBack, save, "VALIDER LE CONTRÔLE") {
        Field("Véhicule", vehicleLabel.value, { vehicleLabel.value = it })
        Field("Immatriculation", registration.value, { registration.value = it })
        // The first choice is the profile of a default check, so a new check matches it.
        ServiceStringDropdown("Profil", profile.value, listOf(OperationalMaterialControl().profile, "VSL — véhicule sanitaire léger"), MainActivityOperationalMaterialControlScreenClosure1x2x1(profile))
        // Renders one card per item in stored order, built from the current list state on each
        // recomposition.
        items.value.forEach { item ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(8.dp)) {
                    CheckRow("${item.category} : ${item.label}", item.present, MainActivityOperationalMaterialControlScreenClosure1x3x2x1x1(items, item))
                    if (operationalItemNeedsExpiry(item)) {
                        // The expiry field appears only for consumables, the same items whose
                        // expiry materialControlIssueCount checks. The label shows the strict day
                        // format, though a month-year entry is also accepted.
                        Field("Date d'expiration (JJ/MM/AAAA)", item.expiration, MainActivityOperationalMaterialControlScreenClosure1x3x2x4x1(items, item))
                    }
                }
            }
        }
        // Each unticked oxygen box adds one issue to materialControlIssueCount.
        CheckRow("Oxygène disponible vérifié", oxygenAvailableVerified.value, MainActivityOperationalMaterialControlScreenClosure1x4x1(oxygenAvailableVerified))
        CheckRow("Détendeur / débitmètre 15 L/min vérifié", oxygenFlow15Verified.value, MainActivityOperationalMaterialControlScreenClosure1x5x1(oxygenFlow15Verified))
        ChoiceGroup("DSA — autotest", TEST_RESULTS, dsaTest.value, MainActivityOperationalMaterialControlScreenClosure1x6x1(dsaTest))
        // This expiry is free text and is not part of materialControlIssueCount.
        Field("Électrodes DSA — expiration", electrodesExpiration.value, MainActivityOperationalMaterialControlScreenClosure1x7x1(electrodesExpiration))
        ChoiceGroup("ECG — test technique", TEST_RESULTS, ecgTest.value, MainActivityOperationalMaterialControlScreenClosure1x8x1(ecgTest))
        ChoiceGroup("Tablette — autotest", TEST_RESULTS, tabletTest.value, MainActivityOperationalMaterialControlScreenClosure1x9x1(tabletTest))
        Field("Observations", observations.value, { observations.value = it }, lines = 3)
        Field("Contrôle validé par", validator.value, { validator.value = it })
        StatusText(status)
        OutlinedButton(onClick = onVehicleControl, modifier = Modifier.fillMaxWidth()) { Text("CONTRÔLE VÉHICULE", color = uiText) }
        if (lastSavedControl.value != null) {
            OutlinedButton(
                onClick = MainActivityOperationalMaterialControlScreenClosure1x13(context, lastSavedControl, status, pdfInProgress, this),
                enabled = !pdfInProgress.value, modifier = Modifier.fillMaxWidth()
            ) { Text(if (pdfInProgress.value) "PRÉPARATION..." else "IMPRIMER / PARTAGER LE PDF", color = uiText) }
            Button(
                onClick = MainActivityOperationalMaterialControlScreenClosure1x14(context, lastSavedControl, status, bureauInProgress),
                enabled = !bureauInProgress.value, modifier = Modifier.fillMaxWidth()
            ) { MainActivityOperationalMaterialControlScreenClosure1x15(bureauInProgress)(this) }
        }
    }
}

/** Open and resolved anomalies (route "anomalies"), called in compiled form by the navigation. */
internal fun OperationalAnomaliesScreen(context: Context, onBack: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { OperationalAnomaliesContent(context, onBack) }

@Composable
private fun OperationalAnomaliesContent(context: Context, onBack: () -> Unit) {
    // Loaded once on entry; the report and resolve actions receive this state to show their
    // results.
    val anomalies = remember { mutableStateOf(loadOperationalAnomalies(context)) }
    val newCategory = remember { mutableStateOf("Véhicule") }
    val newDescription = remember { mutableStateOf("") }
    // Resolution notes by anomaly id, held only in this screen's state.
    val notes = remember { mutableStateOf(mapOf<String, String>()) }
    val status = remember { mutableStateOf("") }
    // Recounted from the current list on each recomposition.
    val open = anomalies.value.count { !it.resolved }
    // Back and the primary "TERMINÉ" action both just leave the screen.
    FormScreen("Anomalies", "$open anomalie(s) ouverte(s)", onBack, onBack, "TERMINÉ") {
        ChoiceGroup("Catégorie", listOf("Véhicule", "Matériel", "Oxygène", "DSA", "Tablette", "Autre"), newCategory.value, MainActivityOperationalAnomaliesScreenClosure1x2x1(newCategory))
        Field("Description", newDescription.value, MainActivityOperationalAnomaliesScreenClosure1x3x1(newDescription), lines = 2)
        // The report button is disabled while the description is blank.
        Button(
            onClick = MainActivityOperationalAnomaliesScreenClosure1x4(context, anomalies, newCategory, newDescription, status),
            enabled = newDescription.value.isNotBlank(), modifier = Modifier.fillMaxWidth()
        ) { Text("SIGNALER L'ANOMALIE") }
        StatusText(status)
        // sortedBy is stable and false sorts before true, so open anomalies come first, each group
        // in stored order.
        anomalies.value.sortedBy { it.resolved }.forEach { anomaly ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A blank category or vehicle is left out of the header.
                    Text(listOf(anomaly.category.trim(), anomaly.vehicle).filter { it.isNotBlank() }.joinToString(" — "), fontWeight = FontWeight.Bold)
                    Text(anomaly.description)
                    // The reporter suffix appears only when reportedBy is not blank; the
                    // resolution line below follows the same rule for its comment.
                    Text("Signalée le ${anomaly.createdAt}${anomaly.reportedBy.takeIf { it.isNotBlank() }?.let { " par $it" }.orEmpty()}")
                    if (anomaly.resolved) {
                        Text("Résolue le ${anomaly.resolvedAt}${anomaly.resolutionComment.takeIf { it.isNotBlank() }?.let { " : $it" }.orEmpty()}", color = uiGreen)
                    } else {
                        // Each open card edits notes under its own anomaly id, so typing in one
                        // card leaves the others unchanged.
                        Field("Note de résolution", notes.value[anomaly.id].orEmpty(), MainActivityOperationalAnomaliesScreenClosure1x6x1x1x1x1(anomaly, notes))
                        OutlinedButton(onClick = MainActivityOperationalAnomaliesScreenClosure1x6x1x1x2(context, anomalies, anomaly, notes, status)) {
                            Text("MARQUER RÉSOLUE", color = uiText)
                        }
                    }
                }
            }
        }
    }
}

/** Closed services (route "historique_service"), called in compiled form by the navigation. */
internal fun ServiceHistoryScreen(context: Context, onBack: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { ServiceHistoryContent(context, onBack) }

@Composable
private fun ServiceHistoryContent(context: Context, onBack: () -> Unit) {
    // Loaded once on entry, newest service first; checks and reports are matched to each service
    // below.
    val services = remember { loadServiceHistory(context) }
    val vehicleControls = remember { loadVehicleControls(context) }
    val materialControls = remember { loadMaterialControls(context) }
    val bilans = remember { closedBilanHistory(securePrefs(context)).map { it.bilan } }
    FormScreen("Historique des services", "${services.size} service(s) terminé(s)", onBack, onBack, "TERMINÉ") {
        // The subtitle still reads "0 service(s) terminé(s)" above this message.
        if (services.isEmpty()) Text("Aucun service terminé.", color = uiText)
        services.forEach { service ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("${service.date} — ${service.heureDebutReelle} → ${service.heureFinReelle}", fontWeight = FontWeight.Bold)
                    Text("Équipage : ${service.crewLabel()}")
                    // trim() removes the trailing space when the registration is blank.
                    Text("Véhicule : ${service.vehicleLabel()} ${service.vehicule.immatriculation}".trim())
                    if (service.secteur.isNotBlank()) Text("Secteur : ${service.secteur}")
                    // A report without a frozen service context belongs to the service of its day (or of the night before).
                    val serviceBilans = bilans.count { it.bureauServiceId?.let { id -> id == service.id } ?: bureauDateBelongsToService(it.date, service.date) }
                    Text("Bilans clôturés : $serviceBilans")
                    // Issues are summed over every check of the service, so two vehicle checks
                    // with 3 and 1 unticked points show 4. Only checks still among the kept 200
                    // are counted.
                    val vehicleIssues = vehicleControls.filter { it.serviceId == service.id }.sumOf(::vehicleControlIssueCount)
                    val materialIssues = materialControls.filter { it.serviceId == service.id }.sumOf(::materialControlIssueCount)
                    // The check counts use the same serviceId match as the issue sums.
                    Text("Contrôles : ${vehicleControls.count { it.serviceId == service.id }} véhicule ($vehicleIssues anomalie(s)), " +
                        "${materialControls.count { it.serviceId == service.id }} matériel ($materialIssues anomalie(s))")
                }
            }
        }
    }
}

/** Quality dashboard (route "qualite"), called in compiled form by the navigation. */
internal fun QualityDashboardScreen(context: Context, onBack: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { QualityDashboardContent(context, onBack) }

@Composable
private fun QualityDashboardContent(context: Context, onBack: () -> Unit) {
    // Computed once when the screen enters the composition, so the figures do not change while it
    // stays open.
    val lines = remember {
        val anomalies = loadOperationalAnomalies(context)
        val vehicleControls = loadVehicleControls(context)
        val materialControls = loadMaterialControls(context)
        // The "avec anomalie" lines count checks with at least one issue, not issues: a check with
        // 5 unticked points counts 1. The service and check totals cover only the records kept
        // under each storage key.
        listOf(
            "Services terminés" to loadServiceHistory(context).size,
            "Contrôles véhicule" to vehicleControls.size,
            "Contrôles véhicule avec anomalie" to vehicleControls.count { vehicleControlIssueCount(it) > 0 },
            "Contrôles matériel" to materialControls.size,
            "Contrôles matériel avec anomalie" to materialControls.count { materialControlIssueCount(it) > 0 },
            "Anomalies ouvertes" to anomalies.count { !it.resolved },
            "Anomalies résolues" to anomalies.count { it.resolved },
            "PDF en attente d'envoi" to pendingEntries(context).size,
        )
    }
    FormScreen("Qualité", "Suivi des contrôles et des anomalies", onBack, onBack, "TERMINÉ") {
        lines.forEach { (label, value) ->
            Row(Modifier.fillMaxWidth()) {
                // The label takes the remaining width, so the values line up at the right edge.
                Text(label, modifier = Modifier.weight(1f), color = uiText)
                Text(value.toString(), fontWeight = FontWeight.Bold, color = uiText)
            }
        }
    }
}
