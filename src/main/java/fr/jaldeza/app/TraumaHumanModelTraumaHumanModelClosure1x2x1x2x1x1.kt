package fr.jaldeza.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// Maps a tap on the body model to a body selection, moves the marker and reports the selection.
internal class TraumaHumanModelTraumaHumanModelClosure1x2x1x2x1x1(
    private val scope: PointerInputScope,
    private val markerState: MutableState<Offset?>,
    private val currentOnBodyTapState: State<(TraumaBodySelection) -> Unit>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        inferTraumaBodySelection(
            offset.x,
            offset.y,
            scope.size.width.toFloat(),
            scope.size.height.toFloat()
        )?.let {
            markerState.value = offset
            currentOnBodyTapState.value(it)
        }
    }
}
