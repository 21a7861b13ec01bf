/*
 * Drives the home screen, AccueilScreen, inside a bare Robolectric activity on a landscape tablet
 * configuration and checks what it shows and where its taps lead. The helper show keeps the report
 * in Compose state, so each change the screen sends back replaces it and later reads see the new
 * value, while every navigation request is appended to routes as a string. The tests cover the
 * vigilance alert raised by an abnormal pulse and the renfort request it offers, the module tiles
 * and their routes, and the SCORES tile following scoresEnabled as soon as that state changes.
 */
package fr.jaldeza.app

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
// A tablet in landscape: the vigilance panel has its column from 760 dp.
@Config(qualifiers = "w1280dp-h800dp-land")
class AccueilScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Navigation requests in the order they were made; tests compare the whole list, so any extra
     * or missing navigation changes the result.
     */
    private val routes = mutableListOf<String>()

    /**
     * Held in Compose state and read inside setContent, so setting it after the screen is shown
     * recomposes the home screen, as the third test relies on.
     */
    private val scoresEnabled = mutableStateOf(false)

    /**
     * Returns a reader rather than a value: the screen replaces bilan through its callback, and
     * only reading the delegated state after the clicks sees those replacements.
     */
    private fun show(start: BilanData, service: ActiveAmbuService?): () -> BilanData {
        var bilan by mutableStateOf(start)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // As the navigation calls it: goToScreen is an (Any?) -> Unit.
            val goToScreen: (Any?) -> Unit = { routes += it as String }
            AccueilScreen(bilan, { bilan = it }, goToScreen, service, scoresEnabled.value, currentComposer, 4104, 0)
        }
        return { bilan }
    }

    /**
     * Scrolls the node into view before clicking, since a target may lie outside the visible part
     * of a scrolling container.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun abnormalVitalsShowTheVigilanceAlertWhichLeadsToItsRouteAndToASmurRequest() {
        // A birth date three years back, formatted dd/MM/yyyy, makes the patient a young child, so
        // the pulse of 180 is judged against the reference shown as 95–140.
        val child = LocalDate.now().minusYears(3).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        val bilan = show(BilanData(dateNaissance = child, pouls = "180", demandeRenfortTypes = "Médecin"), ActiveAmbuService())
        compose.onNodeWithText("• Pouls 180 — repère 95–140").performScrollTo().assertExists()
        compose.onNodeWithText("AUCUN SERVICE ACTIF — OUVRIR LE SERVICE").assertDoesNotExist()
        click("• Pouls 180 — repère 95–140")
        click("DEMANDER LE SMUR")
        assertTrue(bilan().demandeRenfortActive)
        // SMUR is appended after the existing Médecin type, giving "Médecin, SMUR", and the
        // transport outcome derived from the report becomes SMUR.
        assertEquals("Médecin, SMUR", bilan().demandeRenfortTypes)
        assertEquals(TransportOutcome.SMUR, bilanTransportOutcome(bilan()))
        click("ANNULER LA DEMANDE DE RENFORT")
        assertFalse(bilan().demandeRenfortActive)
        // Exactly two navigations came out of the alert, the SMUR request and the cancellation.
        assertEquals(listOf("constantes", "transport"), routes)
    }

    @Test
    fun moduleTilesOpenTheirRouteAndScoresStayHiddenWithoutEntitlement() {
        // The body panel counts the lesions the trauma module writes.
        show(BilanData(pouls = "80", traumaAssessment = TraumaAssessment(lesions = listOf(TraumaDetailedLesion(), TraumaDetailedLesion()))), null)
        compose.onNodeWithText("2 lésion(s) traumatique(s) notée(s)").assertExists()
        // With a pulse of 80 the panel shows no alert and, as checked next, offers no SMUR
        // request.
        compose.onNodeWithText("Aucune alerte de vigilance").performScrollTo().assertExists()
        compose.onNodeWithText("DEMANDER LE SMUR").assertDoesNotExist()
        // scoresEnabled is still false here, so the SCORES tile must be absent.
        compose.onNodeWithText("SCORES").assertDoesNotExist()
        click("AVC")
        click("FEUILLE DE ROUTE")
        // With a null service the banner inviting to open one is shown, and tapping it asks for
        // the service route.
        compose.onNodeWithText("AUCUN SERVICE ACTIF — OUVRIR LE SERVICE").performClick()
        click("TRANSMISSION SAMU")
        click("HISTORIQUE")
        assertEquals(listOf("avc", "feuille_route", "service", "synthese_samu", "historique"), routes)
    }

    @Test
    fun theScoresTileFollowsTheNavigationsRuleAsSoonAsItChanges() {
        show(BilanData(), ActiveAmbuService())
        // An active service alone does not show the tile while scoresEnabled is false.
        compose.onNodeWithText("SCORES").assertDoesNotExist()
        // The tablet activated while home is open.
        scoresEnabled.value = true
        click("SCORES")
        assertEquals(listOf("scores"), routes)
    }
}
