/*
 * Stores each new text it receives in amcState untrimmed; trimming happens only on confirmation.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class BulletinAdministrationBulletinAdministrationDialogClosure4x1x3x1(private val amcState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String): Unit = run { amcState.value = it }
}
