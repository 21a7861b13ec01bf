/*
 * Exercises the draft lifecycle through storage and through the screens that show it: the history
 * of closed reports, the dialog offered at start and the drafts list. Drafts are written with
 * replaceBilanDraft and saveBilanDraft on securePrefs, and the screens read them back from the
 * context. The compose rule is wrapped by withComposeTestActivity, so the activity that setContent
 * starts is registered before the rule runs.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DraftsHistoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Not annotated as a rule itself; it runs through the chain in rules, after the activity is
     * registered.
     */
    private val compose = createComposeRule()

    @get:Rule
    val rules = withComposeTestActivity(compose)
    private val prefs = securePrefs(context)

    @Test
    fun twoClosedReportsAppearInTheHistoryNewestFirst() {
        for (nom in listOf("Premier", "Second")) {
            // Passing currentDraftGeneration() as the expected generation makes each replacement
            // follow the one that is current.
            val generation = replaceBilanDraft(prefs, currentDraftGeneration(), BilanData(nom = nom), "nouveau")!!
            // Saving with bilanCloture set closes the report, and per the assertion below no draft
            // remains afterwards.
            assertTrue(saveBilanDraft(prefs, generation, BilanData(nom = nom, bilanCloture = true)))
        }
        // Closing leaves no draft behind.
        assertEquals(null, loadDraft(prefs))
        compose.setContent { HistoriqueScreen(context, {}, currentComposer, 0) }
        // The history shows surnames in upper case. Comparing the tops of the rows checks that the
        // one saved later sits above the first.
        val first = compose.onNodeWithText("PREMIER", substring = true).getUnclippedBoundsInRoot().top
        val second = compose.onNodeWithText("SECOND", substring = true).getUnclippedBoundsInRoot().top
        assertTrue(second < first)
    }

    @Test
    fun anUnfinishedReportIsOfferedAtTheNextStartAndNewKeepsItInTheList() {
        val started = replaceBilanDraft(prefs, null, BilanData(), "nouveau")!!
        // The save's result is not checked here; the draft is read back below.
        saveBilanDraft(prefs, started, BilanData(nom = "Durand", prenom = "Léa", glycemie = "1,2"))

        // Next start: a fresh state reads the draft from storage, as the draft dialog does.
        val bilanState = mutableStateOf(BilanData())
        val generationState = mutableStateOf<Long?>(null)
        val screen = mutableStateOf("brouillons")
        val service = mutableStateOf<ActiveAmbuService?>(null)
        // continueDraft and createDraft are given these states and prefs and write their results
        // into them, so the test reads the states after calling them.
        val continueDraft = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x96(generationState, bilanState, service, securePrefs(context), context, screen)
        val createDraft = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x97(context, service, generationState, bilanState, securePrefs(context), screen)
        val stored = loadDraft(securePrefs(context))!!
        var choice = ""
        compose.setContent { DraftDialog(stored, { choice = "reprendre" }, { choice = "nouveau" }) }
        // The dialog shows the surname in upper case and the first name as it was typed.
        compose.onNodeWithText("DURAND Léa", substring = true).assertExists()
        compose.onNodeWithText("REPRENDRE").performClick()
        assertEquals("reprendre", choice)

        // Continuing restores its fields.
        continueDraft(stored)
        assertEquals("1,2", bilanState.value.glycemie)
        assertEquals("accueil", screen.value)

        // Starting new gives an empty report; the old draft stays in the list.
        createDraft()
        assertEquals(BilanData(), bilanState.value)
        // Creating a draft starts a new generation, and that generation becomes the current one.
        assertEquals(generationState.value, currentDraftGeneration())
        val listed = draftRevisions(prefs).map { it.bilan.nom }
        assertTrue("Durand" in listed)
    }

    @Test
    fun theDraftsScreenListsTheKeptDraftAndContinuesIt() {
        val started = replaceBilanDraft(prefs, null, BilanData(nom = "Ancien", motif = "Malaise"), "nouveau")!!
        // Replacing the started draft keeps the earlier one as a revision, so the screen lists
        // both.
        replaceBilanDraft(prefs, started, BilanData(nom = "Courant"), "nouveau")
        var continued: BilanData? = null
        var created = false
        compose.setContent { BrouillonsScreen(context, { continued = it }, { created = true }, {}, currentComposer, 0) }
        compose.onNodeWithText("COURANT", substring = true).assertExists()
        compose.onNodeWithText("ANCIEN — ", substring = true).assertExists()
        // Index 1 is the second CONTINUER. The motif passed back shows that it belongs to the
        // earlier, kept draft.
        compose.onAllNodesWithText("CONTINUER")[1].performScrollTo().performClick()
        assertEquals("Malaise", continued?.motif)
        compose.onNodeWithText("NOUVEAU BILAN").performScrollTo().performClick()
        assertTrue(created)
    }
}
