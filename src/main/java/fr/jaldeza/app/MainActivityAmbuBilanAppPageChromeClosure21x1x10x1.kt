package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class MainActivityAmbuBilanAppPageChromeClosure21x1x10x1(private val currentScreenDelegate: MutableState<String>, private val effectiveTheme: AmbuThemeDefinition, private val effectiveThemeConfig: AmbuThemeConfig, private val bilanDelegate: MutableState<BilanData>, private val context: Context, private val draftGeneration: Long, private val activeServiceDelegate: MutableState<ActiveAmbuService?>, private val appSecurePrefs: SharedPreferences, private val tabletActivatedDelegate: MutableState<Boolean>, private val playAccessUiDelegate: MutableState<PlayAccessUi?>, private val availableUpdateDelegate: MutableState<AvailableAppUpdate?>, private val updateDownloadInProgressDelegate: MutableState<Boolean>, private val showDraftDialogDelegate: MutableState<Boolean>, private val previewThemeConfigDelegate: MutableState<AmbuThemeConfig?>, private val appliedThemeConfigDelegate: MutableState<AmbuThemeConfig>, private val showTabletActivationDialogDelegate: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val bilan = bilanDelegate.value
        val onResetCurrentScreen = remember(currentScreenDelegate) {
            MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x1x1(currentScreenDelegate)
        }
        val onScreenSelect = remember(currentScreenDelegate) {
            MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x2x1(currentScreenDelegate)
        }
        OperationalTopBar(
            bilan,
            onResetCurrentScreen,
            onScreenSelect,
            MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x3(context, bilanDelegate, draftGeneration, activeServiceDelegate, appSecurePrefs, currentScreenDelegate),
        )
        // Only the medical bridge themes show the vital rail.
        if (effectiveTheme.id == "passerelle-medicale" || effectiveTheme.id == "spatial-medical") {
            SpaceBridgeVitalRail(effectiveThemeConfig.reducedMotion)
        }
        val update = availableUpdateDelegate.value
        if (update != null) {
            AppUpdateBanner(
                update,
                updateDownloadInProgressDelegate.value,
                MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x5x1(context, draftGeneration, update, updateDownloadInProgressDelegate, showDraftDialogDelegate, bilanDelegate),
            )
        }
        val preview = previewThemeConfigDelegate.value
        if (preview != null) {
            val previewTheme = ambuThemeDefinition(preview.themeId)
            val canApply = !appliedThemeConfigDelegate.value.lockedByAdmin
            val applyPreview = MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x6x1(preview, appSecurePrefs, appliedThemeConfigDelegate, previewThemeConfigDelegate)
            val dismissPreview = remember { MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x6x2x1(previewThemeConfigDelegate) }
            ThemePreviewBanner(
                previewTheme,
                canApply,
                applyPreview,
                dismissPreview,
            )
        }
        if (!tabletActivatedDelegate.value) {
            val onActivateTablet = remember { { showTabletActivationDialogDelegate.value = true } }
            TabletActivationBanner(onActivateTablet)
        }
    }
}
