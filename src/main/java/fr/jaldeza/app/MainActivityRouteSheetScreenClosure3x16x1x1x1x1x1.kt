/*
 * Builds an InvoiceAnnexData from the mission. Service, date, vehicle and crew fields fall back to
 * route-sheet values, and patient identity and insurance fall back to the report; the result is
 * then merged into the annex draft.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState

// The invoice annex of this mission, filled from the mission and, when it is the current report's, from the report.
internal class MainActivityRouteSheetScreenClosure3x16x1x1x1x1x1(
    private val context: Context,
    private val mission: RouteSheetMission,
    private val bilan: BilanData,
    private val sheet: MutableState<RouteSheetData>,
    private val annexDraft: MutableState<InvoiceAnnexData>
) : () -> Unit {
    override fun invoke() {
        // Gate for every report fallback. When it is false, each report value becomes null through
        // takeIf, so identity fields end as empty strings and insurance fields as null.
        val fromBilan = annexMissionMatchesBilan(mission, bilan)
        // A non-null mission snapshot always wins. For example, with nomPatientSnapshot null, a
        // matching report supplies bilan.nom and a non-matching one gives "".
        val source = InvoiceAnnexData(
            bureauServiceId = mission.serviceIdSnapshot ?: sheet.value.serviceId,
            bureauServiceDate = mission.serviceDateSnapshot ?: sheet.value.date,
            bureauServiceShift = mission.serviceShiftSnapshot ?: sheet.value.creneauService,
            bureauRouteSheetId = sheet.value.id,
            numeroSecuriteSociale = mission.numeroSecuriteSociale ?: bilan.numeroSecuriteSociale.takeIf { fromBilan },
            numeroAmc = mission.numeroAmc ?: bilan.numeroAmc.takeIf { fromBilan },
            nomMutuelle = mission.nomMutuelle ?: bilan.nomMutuelle.takeIf { fromBilan },
            bilanSourceKey = mission.sourceKey.takeIf { fromBilan },
            addressSelections = mission.addressSelections,
            missionId = mission.id,
            numeroDossier = mission.numeroDossier,
            nom = mission.nomPatientSnapshot ?: bilan.nom.takeIf { fromBilan }.orEmpty(),
            prenom = mission.prenomPatientSnapshot ?: bilan.prenom.takeIf { fromBilan }.orEmpty(),
            dateNaissance = mission.dateNaissanceSnapshot ?: bilan.dateNaissance.takeIf { fromBilan }.orEmpty(),
            dateTransport = mission.dateTransportSnapshot ?: sheet.value.date,
            priseEnCharge = mission.priseEnCharge,
            destination = mission.destination,
            heurePriseEnCharge = mission.heurePriseEnCharge,
            heureArrivee = mission.heureDeposee,
            vehicule = mission.serviceVehicleSnapshot ?: sheet.value.vehicule,
            immatriculation = mission.serviceRegistrationSnapshot ?: sheet.value.immatriculation,
            equipage = mission.serviceCrewSnapshot ?: sheet.value.equipage,
        )
        // The current draft is passed on only when it belongs to this mission; a draft for another
        // mission is dropped and refreshInvoiceAnnexDraft gets null.
        annexDraft.value = refreshInvoiceAnnexDraft(annexDraft.value.takeIf { it.missionId == mission.id }, source)
    }
}
