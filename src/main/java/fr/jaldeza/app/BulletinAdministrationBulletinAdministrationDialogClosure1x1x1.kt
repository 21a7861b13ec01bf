/*
 * Reads the three text states only when invoked, so the latest typed values are used, trims
 * surrounding spaces from each and hands one BulletinAdministration in nir, amc, mutuelle order to
 * onConfirm.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class BulletinAdministrationBulletinAdministrationDialogClosure1x1x1(
    private val onConfirm: (BulletinAdministration) -> Unit,
    private val nirState: MutableState<String>,
    private val amcState: MutableState<String>,
    private val mutuelleState: MutableState<String>
) : () -> Unit {
    override fun invoke(): Unit = run { onConfirm(
        BulletinAdministration(
            nirState.value.trim(),
            amcState.value.trim(),
            mutuelleState.value.trim()
        )
    ) }
}
