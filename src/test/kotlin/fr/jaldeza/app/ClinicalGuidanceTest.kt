/*
 * Checks the text matching behind clinical guidance: containsNonNegatedClinicalTerm, fed by the
 * history and treatment texts that buildClinicalPatientContext draws from a report. The assertions
 * show that accents and case are ignored, that a negation such as pas de, sans, aucune or absence
 * d' cancels a term only within its own clause, and that a term must stand as a whole word.
 */
package fr.jaldeza.app

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClinicalGuidanceTest {
    @Test
    fun negatedTermDoesNotCountButAnAffirmedOneDoes() {
        val history = buildClinicalPatientContext(BilanData(antecedents = "Pas de diabète. HTA")).historyText
        assertFalse(containsNonNegatedClinicalTerm(history, "diabete"))
        assertTrue(containsNonNegatedClinicalTerm(history, "hta"))
        assertFalse(containsNonNegatedClinicalTerm("sans antécédent, aucune insuffisance cardiaque", "insuffisance cardiaque"))
        assertFalse(containsNonNegatedClinicalTerm("absence d'insuffisance rénale", "insuffisance renale"))
        // The negation stays in its own clause; a word inside another word is no match.
        assertTrue(containsNonNegatedClinicalTerm("Pas d'allergie, diabète de type 2", "diabete"))
        assertFalse(containsNonNegatedClinicalTerm("pré-diabétique", "diabete"))
        assertTrue(containsNonNegatedClinicalTerm("IRC sous dialyse", "irc"))
        assertFalse(containsNonNegatedClinicalTerm("circulation", "irc"))
    }

    @Test
    fun heartFailureOnDiureticsIsReadFromHistoryAndTreatments() {
        val bilan = BilanData(plePasseMedical = "Insuffisance cardiaque", pleTraitements = "Furosémide 40 mg", dateNaissance = "01/01/1940")
        val patient = buildClinicalPatientContext(bilan)
        assertTrue(containsNonNegatedClinicalTerm(patient.historyText, "insuffisance cardiaque"))
        // Any one of the listed terms is enough: Furosémide matches furosemide once its accent is
        // dropped.
        assertTrue(containsNonNegatedClinicalTerm(patient.treatmentText, "diuretique", "furosemide"))
        // The age comes from the dd/MM/yyyy birth date; 01/01/1940 gives 80 or more for any run
        // from 2020 on.
        assertTrue(patient.ageYears!! >= 80)
    }

}
