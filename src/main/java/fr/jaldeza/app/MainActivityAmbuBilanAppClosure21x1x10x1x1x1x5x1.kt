/*
 * Callback that takes a theme id, copies the applied theme config with only that id replaced, and
 * hands the copy to setPreviewThemeConfig.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x5x1(
    private val appliedThemeConfigState: MutableState<AmbuThemeConfig>,
    private val previewThemeConfigState: MutableState<AmbuThemeConfig?>,
) : (String) -> Unit {
    override fun invoke(themeId: String) {
                    // Here the applied state is only read, so the copy keeps every other field of
                    // the applied config as it is.
                    setPreviewThemeConfig(previewThemeConfigState, getAppliedThemeConfig(appliedThemeConfigState).copy(themeId = themeId))
                }
}
