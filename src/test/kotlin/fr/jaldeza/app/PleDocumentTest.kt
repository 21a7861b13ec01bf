package fr.jaldeza.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// ML Kit does not run under Robolectric: these tests start from the text it recognised on the page.
@RunWith(RobolectricTestRunner::class)
class PleDocumentTest {
    private val prescription = """
        Dr Jean Martin
        Médecin généraliste
        12 rue des Lilas 75011 Paris
        Tél : 01 43 55 66 77
        Ordonnance
        Page 1 sur 1
        Le 03/12/2026
        Kardégic 75 mg : 1 sachet le midi
        Doliprane 1000 mg 1 comprimé matin midi et soir si besoin
        Xyzoral 20 mg 1 comprimé le soir
        Allergie à la pénicilline
    """.trimIndent()

    private class Panel(text: String, bilan: BilanData) {
        val batch = classifyMedicalDocumentLocalPages(listOf(text))
        val bilan = mutableStateOf(bilan)
        val reviewed = mutableStateOf(batch.extraction.items)
        val selected = mutableStateOf(automaticMedicalDocumentSelection(batch.extraction))
        val showPending = mutableStateOf(false)
        val error = mutableStateOf("")
        val capturePaths: MutableState<List<String>> = mutableStateOf(emptyList())

        // The panel's save step, as its "Analyser" and "Ajouter la sélection" buttons run it.
        fun save() = runBlocking {
            saveExtraction(
                ApplicationProvider.getApplicationContext(), mutableStateOf(0), capturePaths, mutableStateOf(batch.extraction),
                mutableStateOf(""), { throw IllegalStateException("no page to keep") }, bilan, mutableStateOf("${bilan.value.nom}|${bilan.value.prenom}|${bilan.value.dateNaissance}"),
                selected, reviewed, mutableStateOf(batch.sourcePages), mutableStateOf(batch.layoutKeys), error,
                mutableStateOf({ b: BilanData -> bilan.value = b }), mutableStateOf(false), mutableStateOf(emptyMap()),
                mutableStateOf(null), mutableStateOf(0), mutableStateOf(null), showPending, mutableStateOf(true),
            )
        }
    }

    @Test
    fun prescriptionPutsItsMedicationsInTreatmentsAndItsAllergiesInAllergies() {
        val panel = Panel(prescription, BilanData(traitements = "• Levothyrox 50 µg"))
        panel.save()
        val bilan = panel.bilan.value
        assertEquals("", panel.error.value)
        assertEquals(
            "• Levothyrox 50 µg\n• Kardégic 75 mg : 1 sachet le midi\n" +
                "• Doliprane 1000 mg 1 comprimé matin midi et soir si besoin (Nom : Paracétamol)",
            bilan.traitements,
        )
        assertEquals("• Allergie à la pénicilline", bilan.allergies)
        // Header, address, telephone, page number and date go nowhere.
        val everything = listOf(bilan.traitements, bilan.allergies, bilan.antecedents).joinToString("\n")
        listOf("Martin", "Médecin", "rue", "Tél", "Ordonnance", "Page", "2026").forEach { assertFalse(it, everything.contains(it)) }
        // An unknown name stays for review instead of entering the report.
        assertTrue(panel.showPending.value)
        assertEquals(listOf("Xyzoral 20 mg 1 comprimé le soir"), panel.reviewed.value.map { it.text })
        assertTrue(panel.reviewed.value.single().uncertain)

        // Once reviewed and chosen, it is added too, and the document is done.
        panel.selected.value = setOf(0)
        panel.save()
        assertTrue(panel.bilan.value.traitements.endsWith("\n• Xyzoral 20 mg 1 comprimé le soir"))
        assertFalse(panel.showPending.value)
        assertTrue(panel.reviewed.value.isEmpty())
    }

    @Test
    fun headersAndAdministrativeLinesAreRecognised() {
        assertTrue(isMedicalDocumentPageHeader("Page 2 sur 3"))
        assertTrue(isMedicalDocumentPageHeader("Compte rendu d'hospitalisation page 1"))
        assertFalse(isMedicalDocumentPageHeader("Kardégic 75 mg"))
        listOf("Dr Martin", "Tél. : 01 43 55 66 77", "8 avenue Foch", "RPPS 10001234567", "contact@cabinet.fr", "www.cabinet.fr", "75011")
            .forEach { assertTrue(it, isMedicalDocumentAdministrativeLine(it)) }
        listOf("Kardégic 75 mg 1 sachet", "Allergie à la pénicilline", "HTA depuis 2010")
            .forEach { assertFalse(it, isMedicalDocumentAdministrativeLine(it)) }
    }

    @Test
    fun sectionsOfAFullRecordGoToTheirRubrics() {
        val record = """
            Antécédents : HTA, diabète de type 2
            Antécédents chirurgicaux : appendicectomie en 1998
            Allergies : non renseignées
            Traitements
            Metformine 850 mg matin et soir
            Doliprane 1000 mg si besoin
        """.trimIndent()
        val panel = Panel(record, BilanData(antecedents = "Suivi cardiologique"))
        panel.save()
        val bilan = panel.bilan.value
        assertEquals(
            "Suivi cardiologique\nAntécédents médicaux :\n• HTA, diabète de type 2\nAntécédents chirurgicaux :\n• appendicectomie en 1998",
            bilan.antecedents,
        )
        // "Not filled in" is not an absence of allergy: nothing is written, a warning says so.
        assertEquals("", bilan.allergies)
        assertTrue(panel.batch.extraction.warnings.any { it.startsWith("Allergies : information non renseignée") })
        assertTrue(bilan.traitements.contains("• Doliprane 1000 mg si besoin"))
        // Metformine is not a known name: under the Traitements heading it waits for review.
        assertEquals(listOf("Metformine 850 mg matin et soir"), panel.reviewed.value.map { it.text })
    }

    @Test
    fun aDoseUnderAllergiesIsNotTakenForAnAllergy() {
        val items = classifyMedicalDocumentLocalPages(listOf("Allergies\nKardégic 75 mg 1 sachet le midi\nAllergie à l'iode")).extraction.items
        assertEquals(listOf(MedicalDocumentCategory.MEDICATION, MedicalDocumentCategory.ALLERGY), items.map { it.category })
    }

    @Test
    fun fieldScanKeepsOnlyTheFieldsRubricAndAddsNoLineTwice() {
        val allergies = classifyClinicalFieldScan(prescription, ScannedTextTarget.ALLERGIES.label)!!
        assertEquals(listOf("Allergie à la pénicilline"), allergies.items.map { it.text })
        val confirmed = mutableListOf<String>()
        val detected = mutableStateOf("• Allergie à la pénicilline\n• Allergie à l'iode")
        val showReview = mutableStateOf(true)
        MainActivityTextScanButtonClosure4x1(
            { confirmed += it }, "• Allergie à la pénicilline", ApplicationProvider.getApplicationContext(),
            ScannedTextTarget.ALLERGIES.label, detected, showReview,
        ).invoke()
        assertEquals(listOf("• Allergie à la pénicilline\n• Allergie à l'iode"), confirmed)
        assertFalse(showReview.value)
    }
}
