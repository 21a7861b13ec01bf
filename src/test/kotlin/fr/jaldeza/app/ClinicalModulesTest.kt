/*
 * Drives clinical entry screens inside an activity built by Robolectric and checks that what is
 * clicked or typed ends up in the report state. Each screen gets the current bilan and a callback
 * that replaces it, so each assertion reads the property directly after the UI actions. One test
 * also calls the quantity sanitiser directly. The last test sends every change through updateBilan
 * with real preferences, so the service's per-mission material map is rewritten whenever the
 * report changes.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClinicalModulesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Held in Compose snapshot state, so a screen's callback that assigns it recomposes the screen
     * with the new report. Every test starts from a report that holds only an intervention number.
     */
    private var bilan by mutableStateOf(BilanData(numeroIntervention = "M-42"))

    /**
     * Builds and starts a plain ComponentActivity, then sets the content on it. The empty compose
     * rule then finds the nodes of whichever activity the test started.
     */
    private fun show(content: @Composable () -> Unit) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)
    }

    /**
     * Both helpers scroll the node into view before acting, so fields and options far down the
     * long screens can still be reached.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun convulsionValuesComeBackIntoTheReportWithDurationAndCountSanitised() {
        // Back and next do nothing here; only the report callback matters for the assertions.
        show { ConvulsionScreen(bilan, { bilan = it }, {}, {}, currentComposer, 0) }
        click("En cours")
        type("Durée (minutes)", "2.5 min")
        type("Nombre de crises", "3 crises")
        click("Tonico-cloniques")
        click("Morsure de langue")
        // Clearing and retyping replaces the earlier "2,5", so the duration that gets stored is
        // "4".
        click("EFFACER LA DURÉE")
        type("Durée (minutes)", "4")
        type("Observations", "Récupération lente")
        // Manifestations are stored as one string, joined with ", " in the order they were
        // clicked.
        val convulsion = bilan.convulsion!!
        assertEquals(listOf("En cours", "4", "3", "Tonico-cloniques, Morsure de langue", "Récupération lente"),
            listOf(convulsion.statut, convulsion.dureeMinutes, convulsion.nombreCrises, convulsion.manifestations, convulsion.observations))
        // Clearing the count leaves an empty string, not null.
        click("EFFACER LE NOMBRE")
        assertEquals("", bilan.convulsion!!.nombreCrises)
        // A duration keeps one decimal comma after a digit; a count keeps digits only; both stay short.
        assertEquals("2,5", sanitizeConvulsionQuantity("2.5 min", true))
        assertEquals("5", sanitizeConvulsionQuantity(",5", true))
        // Only the first comma is kept, and the digits after the second one stay: "1,2,3" gives
        // "1,23".
        assertEquals("1,23", sanitizeConvulsionQuantity("1,2,3", true))
        assertEquals("15", sanitizeConvulsionQuantity("1.5", false))
        // A count is cut to its first five digits.
        assertEquals("12345", sanitizeConvulsionQuantity("1234567", false))
    }

    @Test
    fun malinasAndApgarScoresFollowTheirCriteria() {
        show { ObstetriqueScreen(bilan, { bilan = it }, {}, {}, currentComposer, 0) }
        // The points asserted below add up to 2+1+2+2+1 = 8, which the screen shows as "8 / 10".
        listOf("≥3", "3–5 h", ">1/min", "<3 min", "<1 h").forEach(::click)
        assertEquals(listOf("2", "1", "2", "2", "1"),
            listOf(bilan.malinasParite, bilan.malinasTravail, bilan.malinasContractions, bilan.malinasIntervalle, bilan.malinasPerteEaux))
        compose.onNodeWithText("8 / 10").assertExists()
        // Clicking the chosen "≥3" again clears parity to "", and the total drops by its 2 points
        // to 6.
        click("≥3")
        assertEquals("", bilan.malinasParite)
        compose.onNodeWithText("6 / 10").assertExists()

        // The "2" of each of the five Apgar criteria (the first "2" is the parity's).
        (1..4).forEach { compose.onAllNodesWithText("2")[it].performScrollTo().performClick() }
        // With four of the five criteria set, total() is null, so an incomplete Apgar has no score
        // and no 1-minute heading.
        assertNull(bilan.apgar!!.total())
        compose.onNodeWithText("APGAR 1 MIN").assertDoesNotExist()
        // Index 5 is the fifth criterion's "2". With all five at 2 the total is 10, and choosing
        // "5" switches the heading to APGAR 5 MIN.
        compose.onAllNodesWithText("2")[5].performScrollTo().performClick()
        click("5")
        assertEquals(10, bilan.apgar!!.total())
        compose.onNodeWithText("APGAR 5 MIN").performScrollTo().assertExists()
        compose.onNodeWithText("10 / 10").assertExists()
    }

    @Test
    fun strokeCardiacArrestSuicideAttemptAndOxygenScreensWriteTheReportAndNavigate() {
        // Reassigning this state swaps the screen inside the same activity while the report is
        // kept. Back and next record the screen they were called from.
        var screen by mutableStateOf("avc")
        val moves = mutableListOf<String>()
        show {
            val back = { moves += "back:$screen" }
            val next = { moves += "next:$screen" }
            when (screen) {
                "avc" -> AvcScreen(bilan, { bilan = it }, back, next, currentComposer, 0)
                "arret_cardiaque" -> ArretCardiaqueScreen(bilan, { bilan = it }, back, next, currentComposer, 0)
                "ts" -> TSScreen(bilan, { bilan = it }, back, next, currentComposer, 0)
                else -> OxygenotherapieScreen(bilan, { bilan = it }, back, next, currentComposer, 0)
            }
        }
        click("Trouble de la parole")
        type("Heure de début des signes (ou dernière fois vu normal)", "14:05")
        click("SUIVANT")
        screen = "arret_cardiaque"
        type("Heure de l'arrêt (constaté ou estimé)", "14:20")
        click("DSA posé")
        // Both gestures end up in one field, joined in click order: "DSA posé, Choc délivré".
        click("Choc délivré")
        screen = "ts"
        click("Médicamenteuse")
        type("Heure, produits et quantités, circonstances", "20 cp vers 13 h")
        screen = "oxygenotherapie"
        click("Oui")
        type("Débit (L/min)", "9")
        // The first RETOUR belongs to the oxygen screen. The two recorded moves prove that typing
        // and choosing options never navigate.
        compose.onAllNodesWithText("RETOUR")[0].performClick()
        assertEquals(listOf("Trouble de la parole", "14:05", "14:20", "DSA posé, Choc délivré", "Médicamenteuse", "20 cp vers 13 h", "Oui", "9"),
            listOf(bilan.avcSignes, bilan.avcHeureDebut, bilan.arretHeure, bilan.arretGestes, bilan.tsMoyen, bilan.tsDetails, bilan.oxygene, bilan.debitOxygene))
        assertEquals(listOf("next:avc", "back:oxygenotherapie"), moves)
    }

    @Test
    fun materialUsedIsCountedOnceInTheServiceWhateverTheOrderOfTyping() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val report = mutableStateOf(BilanData())
        // Another mission's entries, which must come out of every update unchanged.
        val other = mapOf("M-1" to mapOf("Gants (paires)" to 3))
        val service = mutableStateOf<ActiveAmbuService?>(ActiveAmbuService(materialUsageByMission = other))
        // As the navigation does: every change goes through updateBilan.
        val update: (BilanData) -> Unit = { updateBilan(currentDraftGeneration(), report, service, securePrefs(context), context, it) }
        show { MaterielScreen(report.value, update, {}, {}, currentComposer, 0) }
        type("Masque haute concentration", "1")
        // "x4" is stored as 4, so characters that are not digits are removed.
        type("Compresses", "x4")
        type("Gants (paires)", "3")
        // 1 + 4 + 3 = 8 items across the three lines.
        compose.onNodeWithText("8 article(s) pour cette mission").assertExists()
        // The intervention number typed afterwards, in two steps.
        update(report.value.copy(numeroIntervention = "1"))
        update(report.value.copy(numeroIntervention = "12"))
        val used = mapOf("Masque haute concentration" to 1, "Compresses" to 4, "Gants (paires)" to 3)
        // Beside "M-1" there is exactly one entry, keyed by the report's tracking id. Changing the
        // intervention number twice therefore left no entries under earlier keys.
        assertEquals(other + (report.value.missionTrackingId!! to used), service.value!!.materialUsageByMission)
        // Setting every quantity to 0 removes the lines from materielUtilise instead of storing
        // zeros, and the mission's entry disappears from the service.
        used.keys.forEach { compose.onNodeWithText(it).performScrollTo().performTextReplacement("0") }
        assertEquals(emptyMap<String, Int>(), report.value.materielUtilise)
        assertEquals(other, service.value!!.materialUsageByMission)
    }
}
