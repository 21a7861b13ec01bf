/*
 * Stores each new text it receives in mutuelleState untrimmed; trimming happens only on
 * confirmation.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class BulletinAdministrationBulletinAdministrationDialogClosure4x1x4x1(private val mutuelleState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String): Unit = run { mutuelleState.value = it }
}
