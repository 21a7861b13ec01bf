/*
 * Builds the root composable. It loads the theme, active service, activation flags and any
 * unfinished draft from secure preferences. It then renders the screen content, at most one of the
 * draft and service dialogs, and the activation dialog. A preview theme overrides the applied one
 * while it is set, and the theme's text scale multiplies the font scale for everything below. An
 * update check runs once on the IO dispatcher.
 */
package fr.jaldeza.app

import androidx.activity.ComponentActivity
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * When this extra is absent from the launch intent, the app opens on "accueil".
 */
internal const val START_ROUTE_EXTRA = "fr.jaldeza.app.ROUTE"

/**
 * L'application : l'état partagé par les écrans (écran courant, bilan, service actif, thème appliqué ou en aperçu,
 * activation, mise à jour, brouillon proposé au démarrage), la page et ses fenêtres de démarrage.
 */
@Composable
internal fun JaldeZaApp(activity: ComponentActivity) {
    val context = activity
    val appSecurePrefs = remember { securePrefs(context) }
    val appliedThemeConfig = remember { mutableStateOf(loadAmbuThemeConfig(appSecurePrefs)) }
    val previewThemeConfig = remember { mutableStateOf<AmbuThemeConfig?>(null) }
    // A non-null preview config replaces the applied config for this composition.
    val effectiveThemeConfig = previewThemeConfig.value ?: appliedThemeConfig.value
    val effectiveTheme = ambuThemeDefinition(effectiveThemeConfig.themeId)
    activateAmbuTheme(effectiveThemeConfig)
    // L'écran d'ouverture peut être demandé au lancement (extra START_ROUTE_EXTRA), sinon l'accueil.
    val currentScreen = rememberSaveable { mutableStateOf(activity.intent?.getStringExtra(START_ROUTE_EXTRA) ?: "accueil") }
    // The bilan starts empty and receives no draft content until the user chooses in the dialog.
    val bilan = remember { mutableStateOf(BilanData()) }
    // Un bilan non terminé resté en brouillon est proposé au démarrage ; rien n'est enregistré avant le choix.
    val savedDraft = remember { loadDraft(appSecurePrefs)?.takeUnless { it.bilanCloture } }
    // The dialog is offered only if a draft that was not closed existed at first composition,
    // because closed drafts are filtered out above.
    val showDraftDialog = remember { mutableStateOf(savedDraft != null) }
    val activeDraftGeneration = remember { mutableStateOf<Long?>(null) }
    // While activeDraftGeneration is null, each recomposition takes a fresh
    // currentDraftGeneration().
    val draftGeneration = activeDraftGeneration.value ?: currentDraftGeneration()
    val activeService = remember { mutableStateOf(loadActiveAmbuService(context)) }
    // The service prompt starts visible only when no active service was stored.
    val showServicePrompt = remember { mutableStateOf(activeService.value == null) }
    // The tablet counts as activated when loadTabletCredentials returns non-null.
    val tabletActivated = remember { mutableStateOf(loadTabletCredentials(context) != null) }
    val playAccessUi = remember { mutableStateOf(appSecurePrefs.loadPlayAccessUi()) }
    val showTabletActivationDialog = remember { mutableStateOf(false) }
    val availableUpdate = remember { mutableStateOf<AvailableAppUpdate?>(null) }
    val updateDownloadInProgress = remember { mutableStateOf(false) }
    // LaunchedEffect(Unit) runs once for the life of this composition. The network call runs on
    // the IO dispatcher, and its result is stored back.
    LaunchedEffect(Unit) { availableUpdate.value = withContext(Dispatchers.IO) { fetchAvailableAppUpdate() } }
    // This is recomputed on every recomposition, with a default PlayAccessUi used when none is
    // stored.
    val scoresEnabled = distributionFeatureEnabled(BuildConfig.PLAY_DISTRIBUTION, tabletActivated.value, playAccessUi.value ?: PlayAccessUi(), "clinical_scores_entitled_v1")
    val density = LocalDensity.current
    MaterialTheme(colorScheme = effectiveTheme.colorScheme()) {
        ApplyTabletSystemBars(effectiveTheme.dark)
        // The theme scale multiplies the system font scale, so a font scale of 1.0 and a textScale
        // of 1.2 give 1.2.
        CompositionLocalProvider(LocalDensity provides Density(density.density, density.fontScale * effectiveThemeConfig.textScale)) {
            // The screen content is built from all the shared state holders and invoked at once.
            MainActivityJaldeZaAppClosure21x1x10(
                effectiveTheme, effectiveThemeConfig, currentScreen, bilan, context, draftGeneration, activeService, appSecurePrefs,
                tabletActivated, playAccessUi, availableUpdate, updateDownloadInProgress, showDraftDialog, previewThemeConfig,
                appliedThemeConfig, showTabletActivationDialog, scoresEnabled, activeDraftGeneration,
            )()
            // The draft dialog takes priority. The service prompt, which is still pending, can
            // appear only after the draft choice hides it.
            if (showDraftDialog.value && savedDraft != null) {
                // Both buttons hide the dialog before running their closure, and savedDraft goes
                // to the continue branch.
                DraftDialog(
                    savedDraft,
                    onContinue = {
                        showDraftDialog.value = false
                        MainActivityAmbuBilanAppClosure21x1x10x1x1x1x96(activeDraftGeneration, bilan, activeService, appSecurePrefs, context, currentScreen)(savedDraft)
                    },
                    onNew = {
                        showDraftDialog.value = false
                        MainActivityAmbuBilanAppClosure21x1x10x1x1x1x97(context, activeService, activeDraftGeneration, bilan, appSecurePrefs, currentScreen)()
                    },
                )
            } else if (showServicePrompt.value) {
                // Dismissing the prompt from outside also closes it without opening anything.
                AlertDialog(
                    onDismissRequest = { showServicePrompt.value = false },
                    confirmButton = { MainActivityJaldeZaAppClosure21x1x2(currentScreen, showServicePrompt)() },
                    dismissButton = { MainActivityJaldeZaAppClosure21x1x3(showServicePrompt)() },
                    title = { Text("AUCUN SERVICE OUVERT") },
                    text = { Text("Ouvrez le service de l'équipage (équipage, véhicule, secteur) pour y rattacher les bilans et le matériel utilisé.") },
                )
            }
            // The activation dialog is independent of the two dialogs above and can show together
            // with them.
            if (showTabletActivationDialog.value) {
                // remember with no keys keeps the first handler instances for the life of the
                // composition.
                TabletActivationDialog(
                    onActivated = remember { MainActivityJaldeZaAppClosure21x1x4(appSecurePrefs, context, tabletActivated, playAccessUi, showTabletActivationDialog) },
                    onDismiss = remember { MainActivityAmbuBilanAppClosure21x1x5x1(showTabletActivationDialog) },
                )
            }
        }
    }
}
