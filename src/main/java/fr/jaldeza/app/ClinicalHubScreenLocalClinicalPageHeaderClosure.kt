/*
 * Supplies no page header content, since invoking it always returns null.
 */
package fr.jaldeza.app

import androidx.compose.runtime.Composable

internal object ClinicalHubScreenLocalClinicalPageHeaderClosure : () -> (@Composable () -> Unit)? {
    override fun invoke(): (@Composable () -> Unit)? = null
}
