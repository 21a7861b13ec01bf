/*
 * A composable lambda over ColumnScope that renders a single bold one-line label. Its text and its
 * colour both come from one shared boolean state, so flipping that state swaps them together on
 * the next recomposition.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Card content showing whether the assistant questions are active.
internal class MainActivityOperationalTopBarClosure4x1x3x1x2(
    private val assistantQuestionsEnabled: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(it: ColumnScope) {
        // Reading the state value here subscribes this composable to it, so a change made
        // elsewhere triggers recomposition with the other label and colour.
        Text(
            text = if (assistantQuestionsEnabled.value) "👁 ASSISTANT ACTIF" else "◌ QUESTIONS PAUSE",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
            color = Color(if (assistantQuestionsEnabled.value) 0xFF8ED8FF else 0xFFB8C0C8),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}
