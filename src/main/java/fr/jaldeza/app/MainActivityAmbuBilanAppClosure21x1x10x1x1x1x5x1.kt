package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x5x1(
    private val appliedThemeConfigDelegate: MutableState<AmbuThemeConfig>,
    private val previewThemeConfigDelegate: MutableState<AmbuThemeConfig?>,
) : (String) -> Unit {
    override fun invoke(themeId: String) {
                    setPreviewThemeConfig(previewThemeConfigDelegate, getAppliedThemeConfig(appliedThemeConfigDelegate).copy(themeId = themeId))
                }
}
