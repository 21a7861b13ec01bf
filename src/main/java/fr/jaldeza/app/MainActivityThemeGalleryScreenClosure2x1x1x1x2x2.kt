/*
 * Builds the label of a theme's preview button, "APERÇU ACTIF" when previewing is true and
 * "APERÇU" otherwise. previewing is a plain Boolean fixed at construction, so the label changes
 * only through a new instance.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:property-naming", "ktlint:standard:wrapping", "ktlint:standard:blank-line-between-when-conditions", "ktlint:standard:wildcard-import", "ktlint:standard:max-line-length")
internal class MainActivityThemeGalleryScreenClosure2x1x1x1x2x2(
    private val previewing: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override operator fun invoke(rowScope: RowScope) {
        Text(if (previewing) "APERÇU ACTIF" else "APERÇU")
    }
}
