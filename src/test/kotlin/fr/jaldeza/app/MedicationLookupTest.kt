package fr.jaldeza.app

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MedicationLookupTest {
    @OptIn(ExperimentalTestApi::class)
    private val compose = createComposeRule(StandardTestDispatcher())

    @get:Rule
    val rules = withComposeTestActivity(compose)

    @Test
    fun lookingUpACataloguedMedicationShowsItsIndicationsAndAnUnknownNameNone() {
        BdpmStandIn().use {
            // Held in state so that changing the text recomposes and starts a new lookup.
            var text by mutableStateOf("Zorblax 20 mg")
            compose.setContent { Column { MedicationIndications(text) } }
            compose.waitUntil(20_000) { compose.onAllNodesWithText("information indisponible").fetchSemanticsNodes().isNotEmpty() }

            // Each line is looked up on its own; the unknown name keeps its "unavailable" line.
            text = "Doliprane 1000 mg 1 cp matin\nZorblax 20 mg"
            compose.waitUntil(30_000) {
                compose.onAllNodesWithText("Indications possibles :", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithText("DOLIPRANE 1000 mg, comprimé — Indications possibles : Traitement symptomatique des douleurs", substring = true).assertExists()
            compose.onNodeWithText("Zorblax 20 mg — information indisponible").assertExists()
        }
    }
}
