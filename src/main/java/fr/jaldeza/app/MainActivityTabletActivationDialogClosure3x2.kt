/*
 * Supplies the row content of the activation button as a composable lambda. The label reads
 * inProgress.value on each composition, so it switches between "ACTIVATION…" and "VALIDER"
 * whenever the flag changes.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MainActivityTabletActivationDialogClosure3x2(
    private val inProgress: MutableState<Boolean>,
    private val showReviewAccess: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override operator fun invoke(p1: RowScope) {
        Text(
            if (inProgress.value) {
                "ACTIVATION…"
            } else {
                "VALIDER"
            },
        )
    }
}
