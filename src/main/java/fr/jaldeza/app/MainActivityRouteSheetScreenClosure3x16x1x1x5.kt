package fr.jaldeza.app

import android.content.Context

import androidx.compose.runtime.MutableState

// The destination address, with the selection made in the address search (none when typed by hand).
internal class MainActivityRouteSheetScreenClosure3x16x1x1x5(
    private val mission: RouteSheetMission,
    private val sheet: MutableState<RouteSheetData>,
    private val context: Context,
    private val status: MutableState<String>
) : (String, AddressSelection?) -> Unit {
    override fun invoke(value: String, selection: AddressSelection?) = Unit.also {
        updateMission(sheet, context, status, mission.id) {
            it.copy(
                destination = value,
                addressSelections = it.addressSelections.orEmpty() - "destination" + listOfNotNull(selection?.let { s -> "destination" to s }),
                manualAddressFields = if (selection == null) it.manualAddressFields.orEmpty() + "destination" else it.manualAddressFields.orEmpty() - "destination",
            )
        }
    }
}
