/*
 * Checks the shared form widgets in isolation: a text Field writing back through its callback,
 * ChoiceGroup clearing on a second touch, MultiChoiceGroup joining its answers, and the visual
 * transformations that group a birth date and a social security number. The widgets are set on an
 * activity built lazily by Robolectric, and their values live in mutableStateOf so each callback
 * triggers recomposition.
 */
package fr.jaldeza.app

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormWidgetsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Lazy, so the activity is built only when a test first sets content, once the rule is
     * running.
     */
    private val activity by lazy { Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }

    @Test
    fun aValueTypedIntoAFieldComesBackIntoTheReport() {
        var bilan by mutableStateOf(BilanData())
        activity.setContent {
            // Wrapped in the colour scheme of the first theme definition, as the app's screens
            // are.
            MaterialTheme(colorScheme = AMBU_THEME_DEFINITIONS.first().colorScheme()) {
                // As HydrationScreen writes the shared weight.
                Field("Poids actuel (kg) — champ partagé", bilan.poids, { bilan = bilan.copy(poids = it) }, keyboard = KeyboardType.Decimal)
            }
        }
        compose.onNodeWithText("Poids actuel (kg) — champ partagé").performTextInput("72,5")
        // Lets recomposition and the callback settle before the state is read.
        compose.waitForIdle()
        assertEquals("72,5", bilan.poids)
    }

    @Test
    fun touchingAChosenAnswerAgainRemovesItAndMultipleAnswersAreKeptTogether() {
        var single by mutableStateOf("")
        var several by mutableStateOf("")
        activity.setContent {
            Column {
                // A blank value is passed as null, so no answer shows as selected.
                ChoiceGroup("SOIF INHABITUELLE", listOf("Oui", "Non", "Non évaluée"), single.takeIf { it.isNotBlank() }) { single = it }
                MultiChoiceGroup("PERTES / EXPOSITION", listOf("Transpiration importante", "Exposition à la chaleur"), several) { several = it }
            }
        }
        compose.onNodeWithText("Oui").performClick()
        compose.waitForIdle()
        assertEquals("Oui", single)
        // Touching the chosen answer again sends "" to the callback.
        compose.onNodeWithText("Oui").performClick()
        compose.waitForIdle()
        assertEquals("", single)

        compose.onNodeWithText("Transpiration importante").performClick()
        compose.onNodeWithText("Exposition à la chaleur").performClick()
        compose.waitForIdle()
        // Answers are joined with ", " in click order; removing one leaves the other without a
        // separator.
        assertEquals("Transpiration importante, Exposition à la chaleur", several)
        compose.onNodeWithText("Transpiration importante").performClick()
        compose.waitForIdle()
        assertEquals("Exposition à la chaleur", several)
    }

    @Test
    fun birthDateAndSocialSecurityNumberAreShownGroupedAsTheyAreTyped() {
        val date = BirthDateVisualTransformation.filter(AnnotatedString("120519"))
        assertEquals("12/05/19", date.text.text)
        // Two slashes are inserted, so offset 5 in "120519" becomes 7 in "12/05/19".
        assertEquals(7, date.offsetMapping.originalToTransformed(5))
        val nir = SocialSecurityNumberVisualTransformation.filter(AnnotatedString("1 85 05-78006084 36"))
        assertEquals("1 85 05 78 006 084 36", nir.text.text)
        // The end of the grouped text maps back to 15, the number of digits typed, rather than the
        // input's 19 characters, spaces and hyphen included.
        assertEquals(15, nir.offsetMapping.transformedToOriginal(nir.text.length))
    }
}
