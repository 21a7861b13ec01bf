/*
 * Stops the ECG receiver service, then clears the active flag unconditionally and leaves the
 * report's reception id untouched.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState

internal class MainActivityPhotosScreenClosure8x11x1x5x3(private val context: Context, private val ecgReceiverActive: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        EcgSftpReceiverService.stop(context)
        ecgReceiverActive.value = false
    }
}
