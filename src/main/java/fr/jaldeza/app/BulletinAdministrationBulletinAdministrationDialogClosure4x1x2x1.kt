/*
 * Stores each new text it receives in nirState as is; trimming waits until confirmation.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class BulletinAdministrationBulletinAdministrationDialogClosure4x1x2x1(private val nirState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String): Unit = run { nirState.value = it }
}
