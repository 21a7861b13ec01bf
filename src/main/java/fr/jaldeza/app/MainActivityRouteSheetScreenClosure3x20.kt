/*
 * Composable column content that shows the current status message in bold, padded text in the
 * app's text color.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class MainActivityRouteSheetScreenClosure3x20(
    private val status: MutableState<String>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The text is whatever readStatus returns for the status state, such as the progress and
        // result messages set by the export actions.
        Text(
            text = readStatus(status),
            modifier = Modifier.padding(14.dp),
            color = uiText,
            fontWeight = FontWeight.Bold,
        )

    }
}
