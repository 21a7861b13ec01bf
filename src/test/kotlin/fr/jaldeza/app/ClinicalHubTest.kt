/*
 * Exercises ClinicalHubScreen and the functions behind its guidance on a natively rendered,
 * tablet-sized Robolectric activity. showHub sets the screen inside a Material theme built from
 * the first entry of AMBU_THEME_DEFINITIONS; it reads the class-level bilan, writes every change
 * back through its callback and records the routes it asks for, so later assertions on bilan see
 * the answers the screen stored. Other checks call adaptiveContextPrompts, hydrationVigilanceAlert
 * and hydrationGuidanceAnswer directly on prepared reports, and the guidance test also reads the
 * dismissals, counters and audit line left in CLINICAL_GUIDANCE_PREFS.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1100dp-h900dp-mdpi")
class ClinicalHubTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Lazy, so the activity is built on first use and reused by every showHub call of the same
     * test.
     */
    private val activity by lazy { Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }
    /**
     * Compose state, so a test can seed it before showHub and see the screen's writes after each
     * waitForIdle.
     */
    private var bilan by mutableStateOf(BilanData())
    private val routes = mutableListOf<String>()

    /**
     * Without a themeId the screen starts on the searchable list of themes, which the first tests
     * rely on.
     */
    private fun showHub(themeId: String? = null) = activity.setContent {
        MaterialTheme(colorScheme = AMBU_THEME_DEFINITIONS.first().colorScheme()) {
            // As the navigation calls it for "secours_personne" / "examen" / "gynecologie".
            ClinicalHubScreen(bilan, { bilan = it }, { routes += "accueil" }, { routes += "traumatisme" }, { routes += it }, themeId, currentComposer, 0, 0)
        }
    }

    private fun search(words: String) {
        // Replaces rather than appends, so each search starts from an empty field whatever the
        // previous one was.
        compose.onNodeWithText("Rechercher un thème (signe, motif…)").performTextReplacement(words)
        compose.waitForIdle()
    }

    @Test
    fun searchingTheHubFindsAThemeByItsWordsOrItsKeywords() {
        showHub()
        search("jambe gonflée")
        compose.onNodeWithText("Jambe gonflée / œdème").assertExists()
        compose.onNodeWithText("Brûlure").assertDoesNotExist()
        // A keyword of the guidance, not in the title, finds its theme; accents and case do not matter.
        search("SYNCOPE")
        compose.onNodeWithText("Malaise / perte de connaissance").assertExists()
        compose.onNodeWithText("Jambe gonflée / œdème").assertDoesNotExist()
        // A theme with its own screen is reached through the navigation.
        search("convulsions")
        compose.onNodeWithText("Convulsions").performClick()
        assertEquals(listOf("convulsions"), routes)
        // The matching is also callable directly; a query that matches no theme gives an empty
        // list.
        assertTrue(matchingClinicalCards("aucun theme ne porte ce nom").isEmpty())
    }

    @Test
    fun aThemesAnswersAreKeptInTheReportAndSharedWithHydration() {
        showHub()
        search("digestif")
        compose.onNodeWithText("Douleur abdominale / digestif / urinaire").performClick()
        // Answers the vomiting question in the digestive theme; the value lands in the person
        // rescue part of the report.
        compose.onNodeWithText("Oui répétés").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals("Oui répétés", personRescueAssessment(bilan).vomissements)
        compose.onNodeWithText("← TOUS LES THÈMES").performClick()

        search("hydratation")
        compose.onNodeWithText("Hydratation / déshydratation").performClick()
        compose.waitForIdle()
        // The shared answer drives the theme's vigilance; a value typed into a Field comes back into the report.
        compose.onNodeWithText("Hydratation à compléter").assertExists()
        compose.onNodeWithText("Dernières boissons — heure, quantité et source de l'information")
            .performScrollTo().performTextInput("Un verre d'eau vers 8 h")
        compose.waitForIdle()
        assertEquals("Un verre d'eau vers 8 h", bilan.hydrationAssessment().lastDrink)
        // Typing in the hydration theme left the vomiting answer given in the other theme
        // unchanged.
        assertEquals("Oui répétés", personRescueAssessment(bilan).vomissements)
        // The report line uses a different label from the field's own prompt but carries the same
        // typed value.
        assertTrue("Dernières boissons — heure et quantité rapportées" to "Un verre d'eau vers 8 h" in hydrationReportFields(bilan))
        compose.onNodeWithText("HYDRATATION / DÉSHYDRATATION").performScrollTo()
        // Writes an image of the theme under target for inspection; nothing is asserted on it.
        saveScreenshot(activity, "target/clinical-hub-hydration.png")
    }

    @Test
    fun theNavigationsThemeRouteOpensThatThemeAndItsAnswersStay() {
        // The route examen:legEdema is turned into the theme id that opens the swollen-leg theme
        // directly.
        showHub(clinicalThemeIdFromRoute("examen:legEdema"))
        compose.onNodeWithText("GAUCHE", substring = true, ignoreCase = true).assertExists()
        compose.onNodeWithText("Gauche").performClick()
        compose.waitForIdle()
        // The chosen side is stored under the key side of the report's legEdema map.
        assertEquals("Gauche", legEdemaValue(bilan, "side"))
        // The side no longer asked; touching the answer again takes it off the report.
        assertFalse(adaptiveContextPrompts(bilan, "legEdema").any { it.question == "Quel côté est gonflé et depuis quand ?" })
        compose.onNodeWithText("Gauche").performClick()
        compose.waitForIdle()
        // A second tap on the same choice clears it, removing the key.
        assertNull(bilan.legEdema["side"])
    }

    @Test
    fun thePulsesCharacterIsKeptWithTheCirculationAnswersAndLeavesTheMeasuredPulse() {
        bilan = BilanData(pouls = "110")
        showHub("circulation")
        // Each tap is followed by waitForIdle so the next click sees the updated report.
        listOf("Régulier", "TRC > 3 s", "Irrégulier").forEach { compose.onNodeWithText(it).performClick(); compose.waitForIdle() }
        // Another character replaces the first one.
        assertEquals("110" to "Irrégulier, TRC > 3 s", bilan.pouls to bilan.perfusion)
    }

    /**
     * Born in 1938 with heart failure and furosemide but a negated diabetes history: the base case
     * for the hydration rules, with no dehydration sign yet.
     */
    private val heartFailureOnDiuretics = BilanData(
        dateNaissance = "01/01/1938",
        plePasseMedical = "Insuffisance cardiaque",
        pleTraitements = "Furosémide 40 mg",
        antecedents = "Pas de diabète",
    )
    /**
     * Adds repeated vomiting, a dry mouth and thirst through updatePersonRescue, which is what
     * brings the hydration prompts and alert.
     */
    private val dehydrated = updatePersonRescue(heartFailureOnDiuretics) {
        it.copy(vomissements = "Oui répétés", hydration = HydrationAssessment(dryMouth = "Oui", thirst = "Oui"))
    }

    @Test
    fun heartFailureOnDiureticsWithDehydrationSignsGetsTheHydrationPrompts() {
        val prompts = adaptiveContextPrompts(dehydrated, null)
        // single also requires the restriction prompt to appear exactly once.
        val restriction = prompts.single { it.actionKey == "hydration_restriction" }
        assertEquals("Une restriction hydrique prescrite est-elle connue ?", restriction.question)
        assertEquals("examen:hydration", clinicalPromptRoute(restriction))
        assertTrue(prompts.any { it.question == "Le patient boit-il moins que d'habitude ?" })
        // Answered signs are not asked again; "pas de diabète" does not ask for the diabetic's glycaemia.
        assertFalse(prompts.any { it.actionKey == "hydration_dry_mouth" || it.actionKey == "hydration_thirst" })
        assertFalse(prompts.any { "diabétique" in it.question })
        // An affirmed diabetes history brings back the question about the diabetic's glycaemia.
        assertTrue(adaptiveContextPrompts(dehydrated.copy(antecedents = "Diabète de type 2"), null).any { "diabétique" in it.question })

        val alert = hydrationVigilanceAlert(dehydrated, buildClinicalPatientContext(dehydrated))!!
        // With these signs the alert is orange and leads to the hydration theme.
        assertEquals(ClinicalVigilanceLevel.ORANGE, alert.level)
        assertEquals("examen:hydration", clinicalAlertRoute(alert))

        // The answer "Oui" goes into the report and the prompt is gone.
        val answered = hydrationGuidanceAnswer(dehydrated, restriction.actionKey, true)!!
        assertEquals("Oui", answered.hydrationAssessment().fluidRestriction)
        assertFalse(adaptiveContextPrompts(answered, null).any { it.actionKey == "hydration_restriction" })
    }

    @Test
    fun theHubsGuidanceAsksTheNextQuestionAndKeepsTheAnswer() {
        // The same preferences file the screen writes to, read back to check its dismissals,
        // counters and audit line.
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(CLINICAL_GUIDANCE_PREFS, Context.MODE_PRIVATE)
        // The intervention number scopes dismissals: the key checked below is guidance_dismissed_
        // followed by I-42.
        bilan = updatePersonRescue(dehydrated.copy(numeroIntervention = "I-42")) {
            it.copy(hydration = it.hydration!!.copy(intake = "Diminués", urine = "Diminuées", lastDrink = "Hier soir"))
        }
        showHub()
        compose.waitForIdle()
        saveScreenshot(activity, "target/clinical-hub.png")
        compose.onNodeWithText("GUIDAGE").performClick()
        // "Plus tard" sets a question aside for this report, and the next one comes.
        compose.onNodeWithText("Quel est l'état de conscience actuel ?").assertExists()
        compose.onNodeWithText("PLUS TARD").performClick()
        compose.waitForIdle()
        // A dismissal is stored as the question and its route joined by a pipe.
        assertTrue(prefs.getStringSet("guidance_dismissed_I-42", null)!!.contains("Quel est l'état de conscience actuel ?|examen:neuro"))
        compose.onNodeWithText("Quel est l'état de conscience actuel ?").assertDoesNotExist()

        // Once the consciousness question is set aside, the restriction question is the one
        // offered.
        compose.onNodeWithText("Une restriction hydrique prescrite est-elle connue ?").assertExists()
        compose.onNodeWithText("OUI — OUVRIR").performClick()
        compose.waitForIdle()
        assertEquals("Oui", bilan.hydrationAssessment().fluidRestriction)
        // OUI — OUVRIR both stores the answer and asks for the theme's route, and the hub then
        // shows that theme itself.
        assertEquals(listOf("examen:hydration"), routes)
        compose.onNodeWithText("HYDRATATION / DÉSHYDRATATION").assertExists()
        // One positive answer is counted for this action key, and the audit log ends with the
        // guidance entry for this route.
        assertEquals(1, prefs.getInt("guidance_feedback_hydration_restriction_oui", 0))
        assertTrue(prefs.getString("clinical_audit", "")!!.endsWith("|guidance|examen:hydration|oui"))
    }

    @Test
    fun withoutDehydrationSignsOrDiureticsThereIsNoRestrictionPrompt() {
        // Heart failure on diuretics without dehydration signs raises neither a hydration prompt
        // nor an alert.
        assertTrue(adaptiveContextPrompts(heartFailureOnDiuretics, null).none { it.themeId == "hydration" })
        assertNull(hydrationVigilanceAlert(heartFailureOnDiuretics, buildClinicalPatientContext(heartFailureOnDiuretics)))
        // Signs present but heart failure negated and no diuretic: the restriction prompt stays
        // away.
        val noDiuretic = dehydrated.copy(plePasseMedical = "Pas d'insuffisance cardiaque", pleTraitements = "Paracétamol")
        assertTrue(adaptiveContextPrompts(noDiuretic, null).none { it.actionKey == "hydration_restriction" })
    }
}
