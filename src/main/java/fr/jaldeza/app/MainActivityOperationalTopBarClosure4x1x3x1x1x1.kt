/*
 * Column content that shows a fixed bold label, with its text colour taken from the given network
 * appearance and its size kept to 10 sp.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MainActivityOperationalTopBarClosure4x1x3x1x1x1(
    private val networkAppearance: OperationalNetworkAppearance
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // maxLines = 1 keeps the label on a single line inside its 12 by 8 dp padding instead of
        // wrapping.
        Text(
            text = "BILAN EN COURS",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            color = networkAppearance.foreground,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}
