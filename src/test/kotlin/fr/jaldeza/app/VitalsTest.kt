package fr.jaldeza.app

import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollTo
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
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class VitalsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Builds a new activity on each call; one call per test.
     */
    private fun show(content: @Composable () -> Unit) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)
    }

    /**
     * Same dd/MM/yyyy text as the date of birth field; the age counts in whole years from today.
     */
    private fun bornYearsAgo(years: Long) = LocalDate.now().minusYears(years).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

    @Test
    fun vitalsEnteredAreKeptInTheReportAndShownInTheSeriesWithTheirTrend() {
        var bilan by mutableStateOf(BilanData())
        var series by mutableStateOf(false)
        show {
            if (series) VitalSeriesScreen(ApplicationProvider.getApplicationContext(), bilan, { bilan = it }, { series = false }, currentComposer, 0)
            else ConstantesScreen(bilan, { bilan = it }, {}, {}, { series = true }, currentComposer, 0, 0)
        }
        // Decimal commas are kept exactly as typed (checked below).
        listOf("Pouls (/min)" to "80", "Tension artérielle (mmHg)" to "120/80", "SpO2 (%)" to "97",
            "Température (°C)" to "37,2", "Glycémie (g/L)" to "1,10").forEach { (label, value) ->
            compose.onNodeWithText(label).performScrollTo().performTextInput(value)
        }
        compose.onNodeWithText("ENREGISTRER CETTE PRISE DANS LA SÉRIE").performScrollTo().performClick()
        // Replaces only this field. Fields not typed again keep their values in the next entry, so
        // SpO2 stays 97 in both.
        compose.onNodeWithText("Pouls (/min)").performScrollTo().performTextReplacement("110")
        compose.onNodeWithText("Tension artérielle (mmHg)").performScrollTo().performTextReplacement("10/6")
        compose.onNodeWithText("ENREGISTRER CETTE PRISE DANS LA SÉRIE").performScrollTo().performClick()
        // Each save records the fields as they are at that moment.
        assertEquals(listOf("80", "110"), bilan.vitalSnapshots.map { it.fc })
        assertEquals(listOf("97", "97"), bilan.vitalSnapshots.map { it.spo2 })
        assertEquals("37,2" to "1,10", bilan.temperature to bilan.glycemie)

        compose.onNodeWithText("SÉRIE DE CONSTANTES (2)").performScrollTo().performClick()
        // Arrows compare the first and last entries: 80 → 110 goes up, 97 → 97 stays flat.
        compose.onNodeWithText("Pouls : 80 → 110 ↗").assertExists()
        compose.onNodeWithText("Tension : 120/80 → 10/6 ↘").assertExists()
        compose.onNodeWithText("SpO2 : 97 → 97 →").assertExists()
    }

    @Test
    fun aChildsPulseOutsideItsAgeReferenceIsFlagged() {
        // A 3-year-old is in the child group, whose pulse reference is 95–140, so 180 is flagged.
        var bilan by mutableStateOf(BilanData(dateNaissance = bornYearsAgo(3), pouls = "180"))
        show { ConstantesScreen(bilan, { bilan = it }, {}, {}, {}, currentComposer, 0, 0) }
        compose.onNodeWithText("Repères : Enfant").assertExists()
        compose.onNodeWithText("Hors repères pour l'âge (95–140)").assertExists()
        // 120 is within 95–140, so the warning goes away.
        compose.onNodeWithText("Pouls (/min)").performTextReplacement("120")
        compose.onNodeWithText("Hors repères pour l'âge (95–140)").assertDoesNotExist()
    }

    @Test
    fun ageBasedReferencesFollowTheAgeAndReadPressuresInCmHg() {
        // Ages are in months: 150 is within the reference at 6 months, but outside it at 360
        // months (30 years).
        assertFalse(isOutsideAgeBasedReference(VitalReference.PULSE, "150", 6))
        assertTrue(isOutsideAgeBasedReference(VitalReference.PULSE, "150", 30 * 12))
        // An unknown age is read against the adult reference.
        assertTrue(isOutsideAgeBasedReference(VitalReference.PULSE, "150", null))
        // "8/5" is read in cmHg as 80/50, which is below the adult reference. "12/8" reads as
        // 120/80.
        assertTrue(isOutsideAgeBasedReference(VitalReference.SYSTOLIC_BLOOD_PRESSURE, "8/5", 40 * 12))
        assertFalse(isOutsideAgeBasedReference(VitalReference.SYSTOLIC_BLOOD_PRESSURE, "12/8", 40 * 12))
        // An empty value is never flagged.
        assertFalse(isOutsideAgeBasedReference(VitalReference.PULSE, "", 6))
        assertEquals(BloodPressureValues(120.0, 80.0), clinicalBloodPressureValues("12/8"))
        assertNull(clinicalBloodPressureValues("non pris"))
        // Born a year ago is 12 months, which is an infant (NOURRISSON).
        assertEquals(PatientAgeGroup.NOURRISSON, patientAgeGroup(calculateAgeInMonths(bornYearsAgo(1))))
        // An impossible date gives null rather than rolling over into March.
        assertNull(calculateAgeInMonths("31/02/2020"))
        // The report's own pressure wins; else the last one of the series.
        val withSeries = BilanData(vitalSnapshots = listOf(VitalSnapshot(dossierKey = "1", tension = "90/60")))
        assertEquals("90/60", bloodPressureForClinicalAnalysis(withSeries))
        assertEquals("130/70", bloodPressureForClinicalAnalysis(withSeries.copy(tension = "130/70")))
    }

    @Test
    fun glasgowFromXabcdeGivesItsScore() {
        var bilan by mutableStateOf(BilanData())
        show { XabcdeScreen(bilan, { bilan = it }, {}, true, currentComposer, 0, 0) }
        compose.onNodeWithText("D").performClick()
        compose.onNodeWithText("RENSEIGNER GLASGOW ICI").performScrollTo().performClick()
        // Eyes 3 + verbal 4 + motor 6 = 13.
        listOf("3 — À la voix", "4 — Confuse", "6 — Obéit").forEach { compose.onNodeWithText(it).performScrollTo().performClick() }
        assertEquals("13", bilan.glasgow)
        compose.onNodeWithText("13 / 15").performScrollTo().assertExists()
        // A shared XABCDE field writes the report's own value.
        assertEquals("95", xabcdeValue(updateXabcdeValue(bilan, "pouls", "95"), "pouls"))
        // Setting the only value to "" removes its entry rather than storing an empty one.
        assertTrue(updateXabcdeValue(updateXabcdeValue(BilanData(), "A.notes", "x"), "A.notes", "").xabcde!!.values.isEmpty())
    }

    @Test
    fun theEngineTurnsAnAbnormalSetIntoVigilanceAlertsWithTheirRoute() {
        // Pulse 180 and systolic 60 are both outside the 3-year-old's references. Oxygen "Oui"
        // without a flow asks for the flow.
        val alerts = clinicalVigilanceAlerts(BilanData(dateNaissance = bornYearsAgo(3), pouls = "180", tension = "60/90", oxygene = "Oui"))
        val vitals = alerts.single { it.module == "Constantes" }
        assertEquals("constantes", vitals.route)
        // Both vitals outside their references come back as one alert, with one reason each.
        assertEquals(ClinicalVigilanceLevel.ORANGE, vitals.level)
        assertEquals(listOf("Pouls 180 — repère 95–140", "Tension systolique 60/90 — repère 80–100"), vitals.reasons)
        assertEquals("constantes", alerts.single { it.title == "Tension artérielle à vérifier" }.route)
        assertEquals("oxygenotherapie", alerts.single { it.title == "Débit d’oxygène à compléter" }.route)
        // An adult's normal values with a flow given raise no alert. With no date of birth, the
        // adult reference applies.
        assertTrue(clinicalVigilanceAlerts(BilanData(pouls = "80", tension = "120/80", oxygene = "Oui", debitOxygene = "3")).isEmpty())
    }

    @Test
    fun theEngineAsksForAPainsIntensityUntilEnteredAndNotForTheTimeOfAnEcgReceivedWithIt() {
        val pain = TraumaDetailedLesion(lesionTypes = listOf("Douleur"))
        fun titles(bilan: BilanData) = clinicalVigilanceAlerts(bilan).map { it.title }
        // A lesion typed "Douleur" with no pain score gives exactly one alert.
        val alert = clinicalVigilanceAlerts(BilanData(traumaAssessment = TraumaAssessment(lesions = listOf(pain)))).single()
        assertEquals("Intensité de la douleur à compléter", alert.title)
        assertEquals("traumatisme", clinicalAlertRoute(alert))
        val rated = pain.copy(painAssessments = listOf(TraumaPainAssessment(stage = "Initiale", score = 6)))
        assertTrue(titles(BilanData(traumaAssessment = TraumaAssessment(lesions = listOf(rated)))).isEmpty())
        // An ECG photo with a time and a reception id raises no alert. Without both, only its time
        // is asked for.
        assertTrue(titles(BilanData(ecgReceptionId = "R-1", photos = listOf(PhotoItem("ECG", "ecg.pdf", "11/12/2026 07:27")))).isEmpty())
        assertEquals(listOf("Heure de l’ECG à vérifier"), titles(BilanData(photos = listOf(PhotoItem("ECG", "ecg.pdf", "")))))
    }
}
