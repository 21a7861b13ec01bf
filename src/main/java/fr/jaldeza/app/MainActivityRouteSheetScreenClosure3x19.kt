/*
 * Handles a new set of signature strokes: it stores them in the strokes state, then saves a sheet
 * copy holding their point form and a signature timestamp.
 */
package fr.jaldeza.app

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import kotlin.Unit

internal class MainActivityRouteSheetScreenClosure3x19(
    private val strokes: MutableState<List<List<Offset>>>,
    private val sheet: MutableState<RouteSheetData>,
    private val context: Context,
    private val status: MutableState<String>
) : (List<List<Offset>>) -> Unit {
    override fun invoke(updated: List<List<Offset>>) {
        setStrokes(strokes, updated)
        updateSheet(
            context,
            sheet,
            status,
            readSheet(sheet).copy(
                signatureDateHeure = if (updated.isNotEmpty()) currentDateTime() else "",
                signatureDraft = signatureToPoints(updated)
            )
        )
    }
}
