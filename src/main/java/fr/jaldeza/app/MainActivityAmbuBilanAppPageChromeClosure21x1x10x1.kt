/*
 * Draws the page chrome of the app: a top bar built from the current bilan and screen, then
 * optional pieces chosen from shared state, namely a vital rail for two theme ids, an update
 * banner, a theme preview banner and a tablet activation banner. Every input is a MutableState
 * owned by the caller, so reading its value here recomposes the chrome when it changes, and the
 * handlers given to each banner write back into those same states.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class MainActivityAmbuBilanAppPageChromeClosure21x1x10x1(private val currentScreenState: MutableState<String>, private val effectiveTheme: AmbuThemeDefinition, private val effectiveThemeConfig: AmbuThemeConfig, private val bilanState: MutableState<BilanData>, private val context: Context, private val draftGeneration: Long, private val activeServiceState: MutableState<ActiveAmbuService?>, private val appSecurePrefs: SharedPreferences, private val tabletActivatedDelegate: MutableState<Boolean>, private val playAccessUiDelegate: MutableState<PlayAccessUi?>, private val availableUpdateState: MutableState<AvailableAppUpdate?>, private val updateDownloadInProgressState: MutableState<Boolean>, private val showDraftDialogState: MutableState<Boolean>, private val previewThemeConfigState: MutableState<AmbuThemeConfig?>, private val appliedThemeConfigState: MutableState<AmbuThemeConfig>, private val showTabletActivationDialogDelegate: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val bilan = bilanState.value
        // Keyed on the state object, so the handler is rebuilt only if a different
        // currentScreenState holder is passed, not when its value changes.
        val onResetCurrentScreen = remember(currentScreenState) {
            MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x1x1(currentScreenState)
        }
        val onScreenSelect = remember(currentScreenState) {
            MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x2x1(currentScreenState)
        }
        // Unlike the first two handlers, the fourth argument is created anew on every
        // recomposition.
        OperationalTopBar(
            bilan,
            onResetCurrentScreen,
            onScreenSelect,
            MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x3(context, bilanState, draftGeneration, activeServiceState, appSecurePrefs, currentScreenState),
        )
        // Only the medical bridge themes show the vital rail.
        if (effectiveTheme.id == "passerelle-medicale" || effectiveTheme.id == "spatial-medical") {
            SpaceBridgeVitalRail(effectiveThemeConfig.reducedMotion)
        }
        val update = availableUpdateState.value
        // The update is read into a local so the smart cast holds and its handler gets the same
        // update that the banner shows.
        if (update != null) {
            AppUpdateBanner(
                update,
                updateDownloadInProgressState.value,
                MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x5x1(context, draftGeneration, update, updateDownloadInProgressState, showDraftDialogState, bilanState),
            )
        }
        val preview = previewThemeConfigState.value
        if (preview != null) {
            val previewTheme = ambuThemeDefinition(preview.themeId)
            // False when the applied config is locked by an admin, even though the preview banner
            // is still shown.
            val canApply = !appliedThemeConfigState.value.lockedByAdmin
            val applyPreview = MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x6x1(preview, appSecurePrefs, appliedThemeConfigState, previewThemeConfigState)
            // Remembered without keys, so it keeps the first previewThemeConfigState it captured
            // for as long as this composition lives.
            val dismissPreview = remember { MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x6x2x1(previewThemeConfigState) }
            ThemePreviewBanner(
                previewTheme,
                canApply,
                applyPreview,
                dismissPreview,
            )
        }
        if (!tabletActivatedDelegate.value) {
            // Only raises the dialog flag; the banner stays until tabletActivatedDelegate becomes
            // true.
            val onActivateTablet = remember { { showTabletActivationDialogDelegate.value = true } }
            TabletActivationBanner(onActivateTablet)
        }
    }
}
