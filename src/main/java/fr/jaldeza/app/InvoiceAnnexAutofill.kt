/*
 * Matches route-sheet missions to a bilan, merges a freshly built invoice annex into a saved
 * draft, and settles the bureau service context on a bilan. freezeBureauContext relies on
 * annexMissionMatchesBilan to find the bilan's mission before it chooses the service id, date and
 * shift.
 */
package fr.jaldeza.app

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle

fun annexMissionMatchesBilan(
    mission: RouteSheetMission,
    bilan: BilanData
): Boolean {
    val missionSourceKey = mission.sourceKey.orEmpty()
    // When the mission key has the MISSION: prefix and the bilan has a tracking id, the key alone
    // decides, so a mismatch returns false without trying the name check.
    if (missionSourceKey.startsWith("MISSION:") &&
        bilan.missionTrackingId.orEmpty().isNotBlank()
    ) {
        return missionSourceKey == "MISSION:${bilan.missionTrackingId}"
    }
    if (
        !mission.numeroDossier.isNullOrBlank() &&
        mission.numeroDossier.equals(bilan.numeroIntervention, ignoreCase = true) &&
        !mission.patient.isNullOrBlank()
    ) {
        val patientName = mission.patient.trim()
        // Blank parts are dropped: nom "A" with prenom "" gives "A", and both set give "A B". The
        // trimmed patient text must equal this, ignoring case.
        val bilanName = listOf(bilan.nom, bilan.prenom)
            .filter { it.isNotBlank() }
            .joinToString(" ")
        return patientName.equals(bilanName, ignoreCase = true)
    }
    return false
}

fun refreshInvoiceAnnexDraft(
    saved: InvoiceAnnexData?,
    source: InvoiceAnnexData
): InvoiceAnnexData {
    if (saved == null) return source
    // Once a signature has been drafted, the annex is no longer auto-filled.
    if (saved.missionId != source.missionId || saved.signatureDraft.isNotEmpty()) return saved
    // When both bilan keys are known and differ, the saved annex is returned untouched rather than
    // mixing fields from two bilans.
    if (
        !saved.bilanSourceKey.isNullOrBlank() &&
        !source.bilanSourceKey.isNullOrBlank() &&
        saved.bilanSourceKey != source.bilanSourceKey
    ) {
        return saved
    }

    // Saved values win, and only blank texts or null fields take the source value. So a blank but
    // non-null bilanSourceKey or bureau field is kept, and fields not listed here stay as saved.
    return saved.copy(
        nom = saved.nom.ifBlank { source.nom },
        prenom = saved.prenom.ifBlank { source.prenom },
        dateNaissance = saved.dateNaissance.ifBlank { source.dateNaissance },
        numeroSecuriteSociale = saved.numeroSecuriteSociale.orEmpty()
            .ifBlank { source.numeroSecuriteSociale.orEmpty() },
        numeroAmc = saved.numeroAmc.orEmpty().ifBlank { source.numeroAmc.orEmpty() },
        nomMutuelle = saved.nomMutuelle.orEmpty().ifBlank { source.nomMutuelle.orEmpty() },
        bilanSourceKey = saved.bilanSourceKey ?: source.bilanSourceKey,
        bureauServiceId = saved.bureauServiceId ?: source.bureauServiceId,
        bureauServiceDate = saved.bureauServiceDate ?: source.bureauServiceDate,
        bureauServiceShift = saved.bureauServiceShift ?: source.bureauServiceShift,
        priseEnCharge = saved.priseEnCharge.ifBlank { source.priseEnCharge },
        destination = saved.destination.ifBlank { source.destination },
        heurePriseEnCharge = saved.heurePriseEnCharge.ifBlank { source.heurePriseEnCharge },
        heureArrivee = saved.heureArrivee.ifBlank { source.heureArrivee }
    )
}

fun bureauDateBelongsToService(
    documentDate: String,
    serviceDate: String
): Boolean = runCatching {
    // The pattern uses uuuu because STRICT resolution rejects yyyy without an era, and a day 31 in
    // a 30-day month fails to parse.
    val formatter = DateTimeFormatter.ofPattern("dd/MM/uuuu")
        .withResolverStyle(ResolverStyle.STRICT)
    val docDate = LocalDate.parse(documentDate, formatter)
    val operationalDate = LocalDate.parse(serviceDate, formatter)
    // A document dated on the service day or on the next calendar day matches, and any parse
    // failure gives false.
    docDate == operationalDate || docDate == operationalDate.plusDays(1)
}.getOrDefault(false)

fun freezeBureauContext(
    bilan: BilanData,
    sheet: RouteSheetData?,
    service: ActiveAmbuService?
): BilanData {
    val missionSnapshot = sheet?.missions?.firstOrNull { mission ->
        annexMissionMatchesBilan(mission, bilan)
    }
    // Each value takes the first non-null of bilan, matching mission snapshot, sheet and active
    // service, so values already on the bilan win, and the date falls back last to bilan.date.
    val serviceId = bilan.bureauServiceId
        ?: missionSnapshot?.serviceIdSnapshot
        ?: sheet?.serviceId
        ?: service?.id
    val serviceDate = bilan.bureauServiceDate
        ?: missionSnapshot?.serviceDateSnapshot
        ?: sheet?.date
        ?: service?.date
        ?: bilan.date
    val serviceShift = bilan.bureauServiceShift
        ?: missionSnapshot?.serviceShiftSnapshot
        ?: sheet?.creneauService
        ?: service?.creneau
    return bilan.withBureauServiceContext(serviceId, serviceDate, serviceShift)
}
