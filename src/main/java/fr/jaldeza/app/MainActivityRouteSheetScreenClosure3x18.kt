/*
 * Replaces the sheet's note with the text passed in, keeping every other field as read, and saves
 * the copy through updateSheet.
 */
package fr.jaldeza.app

import android.content.Context

import androidx.compose.runtime.MutableState

internal class MainActivityRouteSheetScreenClosure3x18(
    private val sheet: MutableState<RouteSheetData>,
    private val context: Context,
    private val status: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) = Unit.also { _ -> updateSheet(context, sheet, status, readSheet(sheet).copy(note = it)) }
}
