/*
 * Drives the app's main page under Robolectric and checks five things: navigation between routes,
 * the top bar, the idle lock, the theme at start-up and the recovery of an unfinished report. Page
 * builds the top bar and navigation content over mutable states that it owns, so a test can set
 * the route directly and read back screen and bilan. showPage hosts that content in a bare
 * ComponentActivity. The lock, theme and draft tests instead start the whole app through
 * startJaldeZa or MainActivity and work only through visible text. Drafts and the theme go through
 * the preferences returned by securePrefs, so values saved there before a start are what the app
 * then reads.
 */
package fr.jaldeza.app

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class StartNavigationTest {
    /**
     * The empty rule sets no content of its own: each test hosts content in an activity it builds
     * or starts, and the rule only finds nodes and waits for idle.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The same preferences the app reads, so a draft or theme saved here before a start is seen by
     * it, and loadDraft afterwards sees what the app wrote.
     */
    private val prefs = securePrefs(context)

    // The routes of the navigation (MainActivityAmbuBilanAppClosure21x1x10x1x1).
    private val routes = listOf(
        "secours_personne", "examen", "gynecologie", "transport", "autres_modules", "service", "controle_vehicule",
        "controle_materiel", "anomalies", "diagnostic", "synthese_samu", "historique_service", "qualite", "signature",
        "export", "constantes", "constantes_series", "xabcde", "scores", "chronologie_detail", "traumatisme", "materiel",
        "oxygenotherapie", "ts", "photos", "ple", "avc", "arret_cardiaque", "convulsions", "obstetrique", "synthese",
        "apparence", "historique", "brouillons", "refus_transport", "patient_absent", "feuille_route", "patient",
        "mission", "envois_attente",
    )

    /** The app's page (top bar and navigation) over states held here, as JaldeZaApp holds them. */
    private class Page(context: Context) {
        // Starts on the home route; the navigation both reads and writes this state, so a test can
        // drive it and also check where a click led.
        val screen = mutableStateOf("accueil")
        val bilan = mutableStateOf(BilanData())
        val service = mutableStateOf<ActiveAmbuService?>(null)
        val applied = mutableStateOf(AmbuThemeConfig())
        // The closure receives the states above by reference, so a route set from the test
        // recomposes the navigation, and the navigation's own changes show up in page.screen and
        // page.bilan.
        val content = MainActivityJaldeZaAppClosure21x1x10(
            ambuThemeDefinition(AmbuThemeConfig().themeId), AmbuThemeConfig(), screen, bilan, context, currentDraftGeneration(),
            service, securePrefs(context), mutableStateOf(true), mutableStateOf(null), mutableStateOf(null), mutableStateOf(false),
            mutableStateOf(false), mutableStateOf(null), applied, mutableStateOf(false), true, mutableStateOf(null),
        )
    }

    /**
     * Builds a fresh Page and hosts its content in the applied theme's colour scheme, then waits
     * for idle so the first composition is done before any node lookup.
     */
    private fun showPage(): Page {
        val page = Page(context)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            MaterialTheme(colorScheme = ambuThemeDefinition(page.applied.value.themeId).colorScheme()) { page.content() }
        }
        compose.waitForIdle()
        return page
    }

    @Test
    fun fromTheHomeScreenEveryRouteOpensItsScreenAndThePatientKeepsItsValue() {
        val page = showPage()
        // A value typed in the patient screen is still there after another screen.
        setCurrentScreen(page.screen, "patient")
        compose.onNodeWithText("Nom").performTextInput("Martin")
        setCurrentScreen(page.screen, "constantes")
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("Martin").fetchSemanticsNodes().isEmpty())
        setCurrentScreen(page.screen, "patient")
        compose.onNodeWithText("Martin").assertExists()
        // updateBilan kept it in the draft as well.
        assertEquals("Martin", loadDraft(prefs)?.nom)
        // Each route is reached from home, so a route that fell back would leave screen at accueil
        // instead of the route.
        for (route in routes) {
            setCurrentScreen(page.screen, "accueil")
            // Waiting after each change lets the navigation settle before the next route is set.
            compose.waitForIdle()
            setCurrentScreen(page.screen, route)
            compose.waitForIdle()
            // An unknown route would have been sent back home by the navigation's else branch.
            assertEquals(route, page.screen.value)
        }
        // The top bar's buttons open their screens too.
        compose.onNodeWithText("BROUILLONS").performClick()
        assertEquals("brouillons", page.screen.value)
        compose.onNodeWithText("⌂ JALDEZA").performClick()
        assertEquals("accueil", page.screen.value)
        // An unknown route must end on accueil, the fallback the loop above checks no listed route
        // reaches.
        setCurrentScreen(page.screen, "ecran_inconnu")
        compose.waitForIdle()
        assertEquals("accueil", page.screen.value)
    }

    @Test
    fun theTopBarStampsTheNextChronologyStep() {
        val page = showPage()
        // One click must fill heureAppel yet leave DEPART blank, so the stamp moves one step per
        // click rather than several.
        compose.onNodeWithText("BILAN EN COURS").performClick()
        assertTrue(page.bilan.value.heureAppel.isNotBlank())
        assertTrue(chronologyTime(page.bilan.value, InterventionChronologyStep.DEPART).isBlank())
    }

    @Test
    fun theLockAsksForThePinAfterTheAppWasLeftFifteenMinutes() {
        // First use: the PIN is created, then the app opens.
        val controller = startJaldeZa(compose, pin = "2580")
        assertTrue(compose.onAllNodesWithText("DÉVERROUILLER").fetchSemanticsNodes().isEmpty())
        // Left for 14 minutes: still open.
        controller.pause().stop()
        // idleFor advances the main looper's clock, the time the lock is expected to measure the
        // absence against; 14 minutes stays under the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14))
        controller.start().resume()
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("DÉVERROUILLER").fetchSemanticsNodes().isEmpty())
        // Left for 15 minutes: the PIN is asked; a wrong one is refused, the right one opens.
        controller.pause().stop()
        // 15 minutes reaches the limit, which is therefore above 14 and at most 15 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        controller.start().resume()
        compose.waitForIdle()
        // The title is built with the build's PLAY_DISTRIBUTION flag, so the lookup matches
        // whichever distribution is tested.
        compose.onNodeWithText(localPinProtectionTitle(BuildConfig.PLAY_DISTRIBUTION, false)).assertExists()
        compose.onNodeWithText("Code confidentiel").performTextInput("1111")
        compose.onNodeWithText("DÉVERROUILLER").performClick()
        compose.onNodeWithText("Code incorrect.").assertExists()
        // After five wrong codes, even the right one waits 30 s.
        listOf("1112", "1113", "1114", "1115", "2580").forEach {
            compose.onNodeWithText("Code confidentiel").performTextInput(it)
            compose.onNodeWithText("DÉVERROUILLER").performClick()
        }
        compose.onNodeWithText("Trop de codes incorrects : réessayez dans 30 s.").assertExists()
        // Once 30 seconds of looper time have passed, the same right code opens the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        compose.onNodeWithText("Code confidentiel").performTextInput("2580")
        compose.onNodeWithText("DÉVERROUILLER").performClick()
        assertTrue(compose.onAllNodesWithText("DÉVERROUILLER").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun theSavedThemeIsActiveFromTheStartForTheLockScreenAndTheIntro() {
        // The theme is saved before MainActivity is built, so it has to be read at start-up,
        // before the PIN screen appears.
        saveAmbuThemeConfig(prefs, AmbuThemeConfig(themeId = "ambulance-100"))
        // Initialised only if not done yet, since initialising WorkManager twice in one process
        // throws.
        if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().build())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.onNodeWithText("Code confidentiel").assertExists()
        assertEquals("ambulance-100", uiThemeId)
        assertTrue(uiAnimationsEnabled)
    }

    @Test
    fun anUnfinishedReportIsOfferedAtTheNextStartContinuedOrReplacedByANewOne() {
        // replaceBilanDraft opens a new draft and returns what saveBilanDraft needs to write the
        // Durand report into it; the !! fails the test if nothing is returned.
        val started = replaceBilanDraft(prefs, null, BilanData(), "nouveau")!!
        saveBilanDraft(prefs, started, BilanData(nom = "Durand", prenom = "Léa", motif = "Malaise"))
        val first = startJaldeZa(compose)
        compose.onNodeWithText("Bilan non terminé").assertExists()
        compose.onNodeWithText("REPRENDRE").performClick()
        // The top bar names the restored report.
        assertTrue(compose.onAllNodesWithText("DURAND Léa", substring = true).fetchSemanticsNodes().isNotEmpty())
        // Destroying the first activity makes the next start rely on saved state alone.
        first.pause().stop().destroy()

        // Next start: the draft is offered again; a new report is empty and the old one stays in the drafts.
        startJaldeZa(compose)
        // Choosing a new report makes the current draft an empty BilanData, while draftRevisions
        // still holds the Durand one.
        compose.onNodeWithText("NOUVEAU BILAN").performClick()
        assertTrue(compose.onAllNodesWithText("Patient non renseigné", substring = true).fetchSemanticsNodes().isNotEmpty())
        assertEquals(BilanData().nom, loadDraft(prefs)?.nom)
        assertTrue("Durand" in draftRevisions(prefs).map { it.bilan.nom })
    }
}
