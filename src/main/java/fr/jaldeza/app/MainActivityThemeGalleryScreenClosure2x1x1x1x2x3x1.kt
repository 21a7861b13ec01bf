/*
 * Applies a theme: it marks the theme as selected, then passes onApply a copy of config carrying
 * the theme id and the current text scale, high-contrast and reduced-motion settings. The three
 * settings are read from their states at click time.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

@Suppress("ktlint:standard:property-naming", "ktlint:standard:wrapping", "ktlint:standard:blank-line-between-when-conditions", "ktlint:standard:wildcard-import", "ktlint:standard:max-line-length")
internal class MainActivityThemeGalleryScreenClosure2x1x1x1x2x3x1(
    private val theme: AmbuThemeDefinition,
    private val onApply: (AmbuThemeConfig) -> Unit,
    private val config: AmbuThemeConfig,
    private val selectedId: MutableState<String>,
    private val textScale: MutableFloatState,
    private val highContrast: MutableState<Boolean>,
    private val reducedMotion: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedId.value = theme.id
        // The arguments are positional, so each one fills a parameter of copy by its order, not by
        // its name; changing the parameter order of copy would route these values to other
        // properties.
        onApply(
            config.copy(
                theme.id,
                textScale.floatValue,
                highContrast.value,
                reducedMotion.value,
            ),
        )
    }
}
