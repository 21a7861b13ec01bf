/*
 * Decides whether a bilan can be closed, turns it into labelled report rows, and sends it.
 * bilanReadiness splits the gaps into blocking closure errors and non-blocking warnings.
 * readinessRoute maps a message back to the screen that fixes it, using only the message wording.
 * bilanReportSections produces the label/value sections that createBilanPdf writes out.
 * exportBilanToBureau runs the readiness check, PDF creation, upload and then queueing, and
 * deletes its temporary PDF in every case. samuFactualSummary gives a shorter plain-text digest of
 * the same data.
 */
package fr.jaldeza.app

import android.content.Context

/** Ce qui manque au bilan : les avertissements laissent clôturer, les erreurs de clôture bloquent l'envoi. */
internal fun bilanReadiness(bilan: BilanData): BilanReadiness {
    // patientAbsentActif removes the checks on identity, vitals and allergies. The signature check
    // and the bureau transport check apply in every case.
    val warnings = mutableListOf<String>()
    val errors = mutableListOf<String>()
    if (!bilan.patientAbsentActif && bilan.nom.isBlank() && bilan.prenom.isBlank()) errors += "Identité du patient à renseigner (nom, prénom)."
    if (bilan.signatureDraft.isEmpty()) errors += "Signature de l'équipage requise avant l'envoi."
    // Whatever message bureauTransportClosureError returns is added as a blocking error; null adds
    // nothing.
    bureauTransportClosureError(bilan)?.let { errors += it }
    if (bilan.motif.isBlank()) warnings += "Motif d'intervention non renseigné."
    // Warns only when pouls, tension and spo2 are all blank; filling any one of them removes the
    // warning.
    if (!bilan.patientAbsentActif && listOf(bilan.pouls, bilan.tension, bilan.spo2).all { it.isBlank() }) warnings += "Constantes non renseignées (pouls, tension, SpO2)."
    if (!bilan.patientAbsentActif && bilan.allergies.isBlank()) warnings += "Allergies non renseignées (antécédents)."
    return BilanReadiness(warnings, errors)
}

/** L'écran où corriger ce qu'un message de préparation signale. */
fun readinessRoute(warning: String): String {
    // Checks lowercase substrings in order, and the first match wins. "Allergies non renseignées
    // (antécédents)." leads to "ple", and "Identité du patient…" leads to "patient". Rewording a
    // message in bilanReadiness can change its route, and any unmatched text goes to "synthese".
    val text = warning.lowercase()
    return when {
        "signature" in text -> "signature"
        "chronologie" in text -> "chronologie_detail"
        "identité" in text -> "patient"
        "motif" in text -> "mission"
        "constantes" in text -> "constantes"
        "allergies" in text -> "ple"
        "transport" in text -> "transport"
        else -> "synthese"
    }
}

/** Le contenu du bilan, par sections de lignes libellé / valeur (les valeurs vides sont omises). */
internal fun bilanReportSections(bilan: BilanData, forAi: Boolean = false): List<Pair<String, List<Pair<String, String>>>> {
    // Treatments are turned into document lines, one per line of text.
    val treatments = hospitalDocumentLines(bilan.traitements).joinToString("\n") { it.text }
    // Each non-blank trauma summary line is split at its first " : ", so "Tête : plaie" gives
    // ("Tête", "plaie"). A line without that separator is labelled "Lésion".
    val trauma = traumaTransmissionSummary(bilan).lines().filter { it.isNotBlank() }.map {
        if (" : " in it) it.substringBefore(" : ") to it.substringAfter(" : ") else "Lésion" to it
    }
    // The AI variant drops name, birth date and insurance numbers, but age and weight stay in the
    // PATIENT section.
    val identity = if (forAi) emptyList() else listOf(
        "Nom" to bilan.nom, "Prénom" to bilan.prenom, "Date de naissance" to bilan.dateNaissance,
        "N° sécurité sociale" to bilan.numeroSecuriteSociale, "N° AMC" to bilan.numeroAmc, "Mutuelle" to bilan.nomMutuelle,
    )
    // Sections are built in a fixed order. Rows with blank values are then removed, and sections
    // left with no rows are dropped; an unsigned bilan therefore has no SIGNATURE section. A
    // material count of 0 becomes "0", which is not blank, so its row is kept.
    return listOf(
        "MISSION" to listOf(
            "Date" to bilan.date, "N° d'intervention" to bilan.numeroIntervention, "Motif" to bilan.motif,
            "Équipage" to bilan.equipage, "Lieu d'intervention" to bilan.lieuIntervention,
            "Heure d'appel" to bilan.heureAppel, "Heure sur place" to bilan.heureSurPlace,
        ),
        "PATIENT" to identity + listOf("Âge" to summaryPatientAge(bilan), "Poids (kg)" to bilan.poids),
        "CONSTANTES" to listOf(
            "Pouls (/min)" to bilan.pouls, "Tension artérielle (mmHg)" to bilan.tension, "SpO2 (%)" to bilan.spo2,
            "Fréquence respiratoire (/min)" to bilan.frequenceRespiratoire, "Température (°C)" to bilan.temperature,
            "Glycémie (g/L)" to bilan.glycemie, "Cétonémie (mmol/L)" to bilan.cetonemie, "Glasgow" to bilan.glasgow,
            "Oxygène" to listOf(bilan.oxygene, bilan.debitOxygene).filter { it.isNotBlank() }.joinToString(" — "),
        ),
        "SÉRIE DE CONSTANTES" to vitalSeriesValues.map { (label, value) -> label to bilan.vitalSnapshots.map(value).filter { it.isNotBlank() }.joinToString(" → ") },
        "EXAMEN" to listOf(
            "Conscience" to bilan.conscience, "Orientation" to bilan.orientation, "Respiratoire" to bilan.respiratoire,
            "Effort respiratoire" to bilan.effortRespiratoire, "Perfusion" to bilan.perfusion,
            "Aspect cutané" to bilan.cutaneAspect, "Abdomen" to bilan.abdominal, "Palpation abdominale" to bilan.abdominalPalpation,
            "Douleur thoracique" to bilan.douleurThoraciqueType, "Signes de vigilance" to bilan.signesVigilance,
        ),
        "XABCDE" to xabcdeReportRows(bilan),
        "ANTÉCÉDENTS ET TRAITEMENTS" to listOf(
            "Antécédents" to bilan.antecedents, "Traitements" to treatments, "Allergies" to bilan.allergies,
            "Passé médical (PLE)" to bilan.plePasseMedical, "Traitements (PLE)" to bilan.pleTraitements,
            "Heure de prise" to bilan.pleMedicationHeure, "Dernière prise alimentaire" to bilan.pleDernierePrise,
            "Événement" to bilan.pleEvenement, MedicalDocumentCategory.LIFESTYLE.label to bilan.lifestyleValue().notes,
        ),
        "MODULES CLINIQUES" to listOf(
            "Gynécologie" to bilan.gynecoSymptome, "Grossesse possible" to bilan.gynecoGrossessePossible,
            *obstetricReportRows(bilan).toTypedArray(), "AVC — signes" to bilan.avcSignes,
            "AVC — heure de début" to bilan.avcHeureDebut, "Arrêt cardiaque — heure" to bilan.arretHeure,
            "Arrêt cardiaque — gestes" to bilan.arretGestes, "Tentative de suicide — moyen" to bilan.tsMoyen,
            "Tentative de suicide — détails" to bilan.tsDetails,
        ),
        "CONVULSIONS" to convulsionReportRows(bilan.convulsion),
        *clinicalThemeReportSections(bilan).toTypedArray(),
        "HYDRATATION" to hydrationReportFields(bilan),
        "TRAUMATISME" to trauma,
        "CHRONOLOGIE" to InterventionChronologyStep.entries.map { reportLabel(it.buttonLabel) to bilan.chronologie[it.name].orEmpty() },
        "MATÉRIEL UTILISÉ" to bilan.materielUtilise.map { it.key to it.value.toString() },
        "TRANSPORT" to listOf(
            "Transport" to bilanTransportLabel(bilan), "Destination" to bilan.destination,
            "Arrivée / dépose" to bilan.heureArriveeHopital,
            "Renfort demandé" to if (bilan.demandeRenfortActive) bilan.demandeRenfortTypes.ifBlank { "Oui" } else "",
            "Refus de transport" to if (bilan.refusTransportActif) listOf(bilan.refusTransportMotif, bilan.refusTransportHeure).filter { it.isNotBlank() }.joinToString(" — ") else "",
        ) + patientAbsentReportRows(bilan),
        "SIGNATURE" to listOf("Signature de l'équipage" to if (bilan.signatureDraft.isEmpty()) "" else "Signé"),
    ).map { (title, rows) -> title to rows.filter { it.second.isNotBlank() } }.filter { it.second.isNotEmpty() }
}

/** Un titre d'écran en capitales, écrit comme les libellés du rapport (« DÉPART DES LIEUX » → « Départ des lieux »). */
internal fun reportLabel(title: String): String = if (title == title.uppercase()) title.lowercase().replaceFirstChar { it.uppercase() } else title

/** Synthèse factuelle pour la régulation SAMU : les faits, sans interprétation. */
internal fun samuFactualSummary(bilan: BilanData): String = listOf(
    listOf(bilan.prenom, bilan.nom, summaryPatientAge(bilan)).filter { it.isNotBlank() }.joinToString(" "),
    bilan.motif.takeIf { it.isNotBlank() }?.let { "Motif : $it" },
    listOf("FC" to bilan.pouls, "TA" to bilan.tension, "SpO2" to bilan.spo2, "FR" to bilan.frequenceRespiratoire,
        "T°" to bilan.temperature, "Glasgow" to bilan.glasgow).filter { it.second.isNotBlank() }
        .joinToString(" · ") { "${it.first} ${it.second}" },
    traumaTransmissionSummary(bilan),
    bilan.allergies.takeIf { it.isNotBlank() }?.let { "Allergies : $it" },
    bilanTransportLabel(bilan).takeIf { it.isNotBlank() }?.let { "Transport : $it" },
).filterNotNull().filter { it.isNotBlank() }.joinToString("\n")

/** Joue [action] sur le fil principal, sous la forme `context.updateUi(…)` qu'emploient d'autres appelants. */
internal fun Context.updateUi(action: () -> Unit) = updateUi(this, action)

/**
 * Envoie le bilan au Bureau : refusé s'il lui manque ce que la clôture exige, sinon son PDF part au serveur
 * ou, à défaut, rejoint la file d'attente. Rend (envoyé ou conservé, message).
 */
internal fun exportBilanToBureau(context: Context, bilan: BilanData): Pair<Boolean, String> {
    // The first closure error stops the export before any PDF is created, and that message is
    // returned.
    bilanReadiness(bilan).closureErrors.firstOrNull()?.let { return false to it }
    val pdf = createBilanPdf(context, bilan, forAi = false) ?: return false to "❌ Erreur lors de la création du PDF."
    try {
        // Success is reported only when the upload succeeds; otherwise the same file is handed to
        // the pending queue.
        val upload = uploadPdfToServerDetailed(context, pdf, bilan)
        if (upload.success) return true to "✅ ${upload.message}"
        val queued = queuePendingPdf(context, pdf, "bureau", bilan, null)
        // When the upload fails, the returned boolean is the queue result: true means kept for
        // later, not sent.
        return queued.queued to if (queued.queued) "⏳ Envoi différé (${upload.message}) : ${queued.message}" else "❌ ${upload.message} ${queued.message}"
    } finally {
        // The PDF is deleted after a successful upload, after queueing, or when an exception
        // propagates. Anything queued therefore cannot rely on this file staying at this path.
        pdf.delete()
    }
}
