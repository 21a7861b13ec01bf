/*
 * Builds the editing card for one mission of a route sheet, returned as a composable lambda that
 * runs inside a ColumnScope. Every editable control gets its change handler from a separate
 * factory function, which receives the mission together with the shared sheet, context and status
 * states. The card shows a header with action buttons, then patient, address, time, transport type
 * and service snapshot fields. A documents section follows, and its capture button reads
 * pendingDocumentMissionId to decide whether a new capture may start. The document list comes from
 * mission.documentsPatient, and a null list is treated as empty.
 */
package fr.jaldeza.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Returns a lambda and draws nothing itself, so the UI only appears when a caller invokes the
 * result inside a Column. The MutableState parameters are owned by the caller, and the handlers
 * built below share them with every other mission card.
 */
internal fun MainActivityRouteSheetScreenClosure3x16x1(
    mission: RouteSheetMission,
    index: Int,
    invoiceAnnexEntitled: Boolean,
    context: Context,
    bilan: BilanData,
    sheet: MutableState<RouteSheetData>,
    annexDraft: MutableState<InvoiceAnnexData>,
    missionPendingDeletion: MutableState<RouteSheetMission>,
    status: MutableState<String>,
    pendingDocumentMissionId: MutableState<String>,
    routeDocumentCamera: ManagedActivityResultLauncher<Uri, Boolean>,
    routeDocumentPermission: ManagedActivityResultLauncher<String, Boolean>,
    pendingDocumentCapturePath: MutableState<String?>,
    pendingDocumentDestinationPath: MutableState<String?>,
    routeDocumentPreview: MutableState<PhotoItem?>,
): @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(14.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label is one-based, so index 0 shows "MISSION 1". Its colour comes from
            // transportOutcome applied to the transport type and destination joined by a bullet,
            // the same input the type text further down uses.
            Text(
                text = "MISSION ${index + 1}",
                color = Color(transportOutcome("${mission.typeIssue} \u2022 ${mission.destination}").screenColor),
                fontWeight = FontWeight.Bold,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The invoice annex button is shown only when invoiceAnnexEntitled is true, and
                // only that handler receives bilan and annexDraft.
                if (invoiceAnnexEntitled) {
                    OutlinedButton(
                        onClick = MainActivityRouteSheetScreenClosure3x16x1x1x1x1x1(context, mission, bilan, sheet, annexDraft),
                    ) {
                        Text("Annexe facture")
                    }
                }
                // The delete handler receives only the mission and missionPendingDeletion. Any
                // confirmation or removal from the sheet is therefore left to whatever observes
                // that state.
                OutlinedButton(
                    onClick = MainActivityRouteSheetScreenClosure3x16x1x1x1x1x2(mission, missionPendingDeletion),
                    border = BorderStroke(1.dp, uiRed),
                ) {
                    Text("Supprimer")
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // With weights 1 and 2, the file number takes one third and the patient two thirds of
            // the width left after the 8 dp gap.
            Field(
                "N\u00b0 dossier",
                mission.numeroDossier,
                MainActivityRouteSheetScreenClosure3x16x1x1x2x1(mission, sheet, context, status),
                Modifier.weight(1f),
            )
            Field(
                "Patient",
                mission.patient,
                MainActivityRouteSheetScreenClosure3x16x1x1x2x2(mission, sheet, context, status),
                Modifier.weight(2f),
            )
        }
        // The stored pickup selection is looked up under the "pickup" key. When addressSelections
        // is null, the control receives null instead.
        AddressAutocomplete(
            "Prise en charge",
            mission.priseEnCharge,
            mission.addressSelections?.get("pickup"),
            MainActivityRouteSheetScreenClosure3x16x1x1x3(mission, sheet, context, status),
        )
        // The dropdown and the free-text autocomplete below both show mission.destination and each
        // has its own handler. A value picked in one is therefore what the other displays on the
        // next recomposition.
        HospitalDestinationDropdown(
            "DESTINATION",
            mission.destination,
            MainActivityRouteSheetScreenClosure3x16x1x1x4(mission, sheet, context, status),
        )
        // Like the pickup field, the stored destination selection is read under the "destination"
        // key and is null when the map is absent.
        AddressAutocomplete(
            "Destination (modifiable)",
            mission.destination,
            mission.addressSelections?.get("destination"),
            MainActivityRouteSheetScreenClosure3x16x1x1x5(mission, sheet, context, status),
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The three time fields share one row with equal weights, so each takes a third of the
            // width.
            Field(
                "Heure appel",
                mission.heureAppel,
                MainActivityRouteSheetScreenClosure3x16x1x1x6x1(mission, sheet, context, status),
                Modifier.weight(1f),
            )
            Field(
                "Heure prise en charge",
                mission.heurePriseEnCharge,
                MainActivityRouteSheetScreenClosure3x16x1x1x6x2(mission, sheet, context, status),
                Modifier.weight(1f),
            )
            Field(
                "Heure d\u00e9pose",
                mission.heureDeposee,
                MainActivityRouteSheetScreenClosure3x16x1x1x6x3(mission, sheet, context, status),
                Modifier.weight(1f),
            )
        }
        // Only preselect the dropdown when the current type is one of its options
        val typeIssue = mission.typeIssue.takeIf { it in ROUTE_SHEET_TRANSPORT_TYPES }
        // If the type is outside ROUTE_SHEET_TRANSPORT_TYPES, for example a value typed by hand,
        // the dropdown gets an empty string while the real value stays visible in the text and
        // field below.
        ServiceStringDropdown(
            "Type de transport",
            typeIssue ?: "",
            ROUTE_SHEET_TRANSPORT_TYPES,
            MainActivityRouteSheetScreenClosure3x16x1x1x8(mission, sheet, context, status),
        )
        // The raw type is repeated here in the same colour as the header, so a custom value not in
        // the list still shows.
        Text(
            text = mission.typeIssue,
            color = Color(transportOutcome("${mission.typeIssue} \u2022 ${mission.destination}").screenColor),
            fontWeight = FontWeight.Bold,
        )
        // Free-text editing of the same typeIssue lets a type outside the dropdown's options be
        // entered.
        Field(
            "Type de transport (modifiable)",
            mission.typeIssue,
            MainActivityRouteSheetScreenClosure3x16x1x1x9(mission, sheet, context, status),
        )
        Text(
            text = "SERVICE DE R\u00c9F\u00c9RENCE DE CETTE MISSION",
            color = uiMuted,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Service snapshot values are nullable, and null is shown as an empty field. Editing
            // one passes the typed text to its own handler.
            Field(
                "Cr\u00e9neau",
                mission.serviceShiftSnapshot ?: "",
                MainActivityRouteSheetScreenClosure3x16x1x1x10x1(mission, sheet, context, status),
                Modifier.weight(1f),
            )
            Field(
                "\u00c9quipage",
                mission.serviceCrewSnapshot ?: "",
                MainActivityRouteSheetScreenClosure3x16x1x1x10x2(mission, sheet, context, status),
                Modifier.weight(2f),
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Field(
                "V\u00e9hicule",
                mission.serviceVehicleSnapshot ?: "",
                MainActivityRouteSheetScreenClosure3x16x1x1x11x1(mission, sheet, context, status),
                Modifier.weight(1f),
            )
            Field(
                "Immatriculation",
                mission.serviceRegistrationSnapshot ?: "",
                MainActivityRouteSheetScreenClosure3x16x1x1x11x2(mission, sheet, context, status),
                Modifier.weight(1f),
            )
        }
        // minLines = 2 keeps the observations field at least two lines tall even when it is empty.
        Field(
            "Observations",
            mission.observations,
            MainActivityRouteSheetScreenClosure3x16x1x1x12(mission, sheet, context, status),
            minLines = 2,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // The count uses orEmpty, so a mission whose document list is null shows 0 instead of
        // failing.
        Text(
            text = "DOCUMENTS DU PATIENT \u2014 ${mission.documentsPatient.orEmpty().size}",
            color = uiText,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "Les photos restent li\u00e9es uniquement \u00e0 cette mission et seront annex\u00e9es \u00e0 la feuille de route destin\u00e9e au Bureau.",
            color = uiMuted,
            fontSize = 12.sp,
        )
        // The capture handler receives both launchers and the three pending-capture states. When
        // it starts a capture, the non-blank mission id it leaves behind disables this button on
        // every card.
        Spacer(modifier = Modifier.height(8.dp))
        // Disabled while another document capture is in progress
        Button(
            onClick = MainActivityRouteSheetScreenClosure3x16x1x1x13(
                mission,
                context,
                routeDocumentCamera,
                routeDocumentPermission,
                pendingDocumentMissionId,
                pendingDocumentCapturePath,
                pendingDocumentDestinationPath,
                status,
            ),
            modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp),
            enabled = pendingDocumentMissionId.value.isBlank(),
            colors = ButtonDefaults.buttonColors(
                containerColor = uiBlue,
                contentColor = readableContentColor(uiBlue),
            ),
        ) {
            Text("Ajouter un document")
        }
        // Rows are indexed from zero and labelled from one, so documentIndex 2 shows "Document 3".
        mission.documentsPatient.orEmpty().forEachIndexed { documentIndex, item ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Document ${documentIndex + 1} \u2014 ${item.dateTime}",
                    modifier = Modifier.weight(1f),
                    color = uiText,
                    fontSize = 13.sp,
                )
                // Preview only needs the item and the shared preview state. It does not need the
                // mission or the sheet.
                OutlinedButton(
                    onClick = MainActivityRouteSheetScreenClosure3x16x1x1x14x1x1(item, routeDocumentPreview, status),
                ) {
                    Text("Voir")
                }
                // Here this is the RowScope of the surrounding Row, because the forEachIndexed
                // lambda has no receiver of its own. The remove handler gets it along with the
                // mission, item, sheet, context and status.
                TextButton(
                    onClick = MainActivityRouteSheetScreenClosure3x16x1x1x14x1x2(mission, this, item, sheet, context, status),
                ) {
                    Text("Retirer")
                }
            }
        }
    }
}
