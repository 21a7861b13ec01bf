/*
 * Removes the document from the mission through updateMission, then deletes its file and reports
 * in the status.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState
import java.io.File

// The document leaves the mission and its encrypted file is erased.
internal class MainActivityRouteSheetScreenClosure3x16x1x1x14x1x2(
    private val mission: RouteSheetMission,
    private val scope: RowScope,
    private val item: PhotoItem,
    private val sheet: MutableState<RouteSheetData>,
    private val context: Context,
    private val status: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // orEmpty covers a null document list; the list minus removes the first entry equal to
        // item.
        updateMission(sheet, context, status, mission.id) { it.copy(documentsPatient = it.documentsPatient.orEmpty() - item) }
        // Delete failures are swallowed, and the status message is set either way.
        runCatching { File(item.path).delete() }
        status.value = "Document retiré de la mission."
    }
}
