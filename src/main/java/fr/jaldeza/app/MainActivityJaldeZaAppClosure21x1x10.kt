/*
 * Draws the main app page: it picks a background brush from the theme id, lays out a full-size
 * column and decides where the page chrome header goes. For most screens the header sits at the
 * top of the column, above the screen content. For whole-page routes the header is instead handed
 * down through LocalScrollablePageHeader, so the content can place it inside its own scrolling
 * area. Screen, bilan, service and theme state arrive as shared MutableState objects and are
 * passed on to the child closures.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Holds references to the shared states rather than copies, so a write made by a child closure is
 * seen by every other holder of the same MutableState.
 */
internal class MainActivityJaldeZaAppClosure21x1x10(
    private val effectiveTheme: AmbuThemeDefinition,
    private val effectiveThemeConfig: AmbuThemeConfig,
    private val currentScreen: MutableState<String>,
    private val bilan: MutableState<BilanData>,
    private val context: Context,
    private val draftGeneration: Long,
    private val activeService: MutableState<ActiveAmbuService?>,
    private val appSecurePrefs: SharedPreferences,
    private val tabletActivated: MutableState<Boolean>,
    private val playAccessUi: MutableState<PlayAccessUi?>,
    private val availableUpdate: MutableState<AvailableAppUpdate?>,
    private val updateDownloadInProgress: MutableState<Boolean>,
    private val showDraftDialog: MutableState<Boolean>,
    private val previewThemeConfig: MutableState<AmbuThemeConfig?>,
    private val appliedThemeConfig: MutableState<AmbuThemeConfig>,
    private val showTabletActivationDialog: MutableState<Boolean>,
    private val scoresEnabled: Boolean,
    private val activeDraftGeneration: MutableState<Long?>,
) {

    @Composable
    operator fun invoke() {
        // The side beacons only pulse for the passerelle theme when motion is allowed.
        val passerelleBeaconAlpha = if (effectiveTheme.id == "passerelle-medicale" && !effectiveThemeConfig.reducedMotion) {
            // The transition exists only inside this branch, so switching theme or turning on
            // reduced motion removes it from the composition.
            val passerelleBeaconTransition = rememberInfiniteTransition(label = "passerelle-beacons")
            // Eases from 0.10 to 0.28 over 1600 ms and then back, so one full cycle takes 3200 ms.
            val animatedBeaconAlpha by passerelleBeaconTransition.animateFloat(
                initialValue = 0.10f,
                targetValue = 0.28f,
                animationSpec = infiniteRepeatable(
                    animation = tween(1600, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "passerelle-beacon-alpha"
            )
            animatedBeaconAlpha
        } else {
            // Fixed value used when the beacons don't pulse; it only shows in the passerelle
            // gradient, which is still chosen when reduced motion is on.
            0.16f
        }
        // The passerelle brush puts beacon-tinted colors at both edges and plain surface from 18%
        // to 78% of the width; unknown ids get a two-stop gradient of one color, which draws as a
        // flat fill.
        val pageBackground = when (effectiveTheme.id) {
            "urgence-nuit" -> Brush.verticalGradient(listOf(Color(0xFF091827), uiSurface))
            "ambulance-100" -> Brush.verticalGradient(listOf(Color(0xFFF8FCFF), uiSurface))
            "spatial-medical" -> Brush.radialGradient(
                listOf(
                    Color(0xFF0B2D3E),
                    uiSurface,
                    Color(0xFF010407)
                ),
                center = Offset(670f, 390f),
                radius = 1050f
            )
            "passerelle-medicale" -> Brush.horizontalGradient(
                0.00f to Color(0xFF29D9FF).copy(alpha = passerelleBeaconAlpha),
                0.18f to uiSurface,
                0.78f to uiSurface,
                1.00f to Color(0xFFE42845).copy(alpha = passerelleBeaconAlpha)
            )
            else -> Brush.linearGradient(listOf(uiSurface, uiSurface))
        }
        // Reading currentScreen.value here makes navigation recompose this page and check the
        // route again.
        val wholePageHeaderScreen = currentScreen.value
        val wholePageHeaderRoute = wholePageHeaderRoute(wholePageHeaderScreen)
        // Builds the chrome closure with the current states each time it runs; the route flag
        // decides which single spot below uses it.
        val scrollablePageHeader: @Composable () -> Unit = {
            MainActivityAmbuBilanAppPageChromeClosure21x1x10x1(
                currentScreen,
                effectiveTheme,
                effectiveThemeConfig,
                bilan,
                context,
                draftGeneration,
                activeService,
                appSecurePrefs,
                tabletActivated,
                playAccessUi,
                availableUpdate,
                updateDownloadInProgress,
                showDraftDialog,
                previewThemeConfig,
                appliedThemeConfig,
                showTabletActivationDialog
            )()
        }
        Column(
            modifier = Modifier.fillMaxSize().background(pageBackground),
            verticalArrangement = Arrangement.Top
        ) {
            // Whole-page routes draw the header inside their own scrolling content instead.
            if (!wholePageHeaderRoute) {
                scrollablePageHeader()
            }
            // Provides null when the header was already drawn above, so content that reads
            // LocalScrollablePageHeader cannot draw it a second time.
            CompositionLocalProvider(
                LocalScrollablePageHeader provides if (!wholePageHeaderRoute) null else scrollablePageHeader
            ) {
                // Gets the ColumnScope through this@Column so the screen content can use column
                // modifiers, and is invoked directly with the current composer.
                MainActivityAmbuBilanAppClosure21x1x10x1x1(
                    this@Column,
                    draftGeneration,
                    currentScreen,
                    context,
                    scoresEnabled,
                    bilan,
                    activeService,
                    appSecurePrefs,
                    appliedThemeConfig,
                    previewThemeConfig,
                    activeDraftGeneration
                )(currentComposer, 0)
            }
        }
    }
}
