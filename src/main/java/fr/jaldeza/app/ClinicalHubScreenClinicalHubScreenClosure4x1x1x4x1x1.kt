package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class ClinicalHubScreenClinicalHubScreenClosure4x1x1x4x1x1(
    private val theme: ClinicalTheme,
    private val navigate: (String) -> Unit,
    private val selectedId: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Un thème qui a son propre écran y mène ; les autres s'ouvrent dans le hub.
        if (theme.route != null) navigate(theme.route)
        else selectedId.value = theme.id
    }
}
