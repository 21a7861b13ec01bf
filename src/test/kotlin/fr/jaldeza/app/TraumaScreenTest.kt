/*
 * Drives the trauma screens as a user would. The first test hosts TraumatismeScreen over a bilan
 * state that its change callback replaces. It clicks through adding a skull lesion and its
 * details, then duplicates and removes a lesion, reading the lesions back from bilan. The second
 * test renders TraumaHumanModel with native graphics and taps the front view's chest at the
 * figure's drawn position. It then checks the selected zone, its view and a pixel of the saved
 * screenshot.
 */
package fr.jaldeza.app

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class TraumaScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * index picks among nodes with the same text; after the scroll and click, the wait lets the
     * next lookup see the recomposed screen.
     */
    private fun click(text: String, index: Int = 0) {
        compose.onAllNodesWithText(text)[index].performScrollTo().performClick()
        compose.waitForIdle()
    }

    @Test
    fun theTraumatismeScreenAddsEditsAndDuplicatesALesion() {
        var bilan by mutableStateOf(BilanData())
        val app = ApplicationProvider.getApplicationContext<Application>()
        // ActivityScenario can only launch an activity the package manager knows, so the shadow
        // registers it if missing.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            // bilan is a delegated state, so the callback's assignment recomposes the screen with
            // the new report.
            it.setContent { TraumatismeScreen(bilan, { bilan = it }, {}, {}, currentComposer, 0) }
        }
        click("Crâne")
        click("+ AJOUTER : CRÂNE GAUCHE")
        click("Plaie")
        click("Douleur")
        click("7")
        click("Neurovasculaire")
        click("Paresthésie")
        click("Gestes")
        click("Attelle")
        val lesion = bilan.traumaAssessment!!.lesions.single()
        assertEquals(listOf("tête.crâne", "Gauche", "Plaie"), listOf(lesion.anatomicalRegionId, lesion.side, lesion.lesionTypes.single()))
        assertEquals(7, lesion.painAssessments.single().score)
        assertEquals("Oui", lesion.neurovascularAssessments.single().paresthesiaDetailed)
        assertEquals(listOf("Attelle"), lesion.interventions.single().types)

        click("DUPLIQUER")
        assertEquals(2, bilan.traumaAssessment!!.lesions.size)
        compose.onNodeWithText("LÉSIONS (2)").performScrollTo()
        // Removing asks first; the confirmation's button is the last "SUPPRIMER" on screen.
        click("SUPPRIMER")
        compose.onAllNodesWithText("SUPPRIMER")[2].performClick()
        compose.waitForIdle()
        assertEquals(1, bilan.traumaAssessment!!.lesions.size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theBodyMapShowsTheFigureWhereATapSelectsTheZone() {
        var selection by mutableStateOf<TraumaBodySelection?>(null)
        // Built directly and kept, so the same activity can be captured by saveScreenshot below.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { TraumaHumanModel(selection?.anatomicalLabel.orEmpty(), { selection = it }) }
        val map = compose.onNodeWithContentDescription("Mannequin traumatique", substring = true)
        val bounds = map.fetchSemanticsNode().boundsInWindow
        // The figure is drawn at 1024 × 1536 (Fit, centred), as the tap mapping reads it: the front view's chest.
        val figureWidth = bounds.height * 1024f / 1536f
        // The figure width follows from the map's height at the 1024:1536 ratio; half the spare
        // width centres it, a quarter of the figure width is the front view's middle, and a
        // quarter of the height reaches the chest.
        val tap = Offset((bounds.width - figureWidth) / 2f + figureWidth * 0.25f, bounds.height * 0.25f)
        map.performTouchInput { click(tap) }
        compose.onNodeWithText("✓ ZONE SÉLECTIONNÉE : Thorax").assertExists()
        assertEquals("Antérieure", selection!!.viewOrientation)
        // The figure is shown there: the map's own pixels, below the marker.
        val screen = saveScreenshot(activity, "target/trauma-body-map.png")
        // The pixel at 60% of the map's height in the tap's column must have the figure's expected
        // colour value, not the background's.
        assertEquals(0xFF2C5F6E.toInt(), screen.getPixel((bounds.left + tap.x).toInt(), (bounds.top + bounds.height * 0.6f).toInt()))
    }
}
