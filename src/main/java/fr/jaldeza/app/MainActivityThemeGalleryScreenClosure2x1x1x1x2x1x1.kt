/*
 * Selects a theme card: it stores theme.id in the shared selectedId, then calls onPreview with the
 * same id. Because selectedId is set first, the selection is already updated when the preview
 * callback runs.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

@Suppress("ktlint:standard:property-naming", "ktlint:standard:wrapping", "ktlint:standard:blank-line-between-when-conditions", "ktlint:standard:wildcard-import", "ktlint:standard:max-line-length")
internal class MainActivityThemeGalleryScreenClosure2x1x1x1x2x1x1(
    private val theme: AmbuThemeDefinition,
    private val onPreview: (String) -> Unit,
    private val selectedId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedId.value = theme.id
        onPreview(theme.id)
    }
}
