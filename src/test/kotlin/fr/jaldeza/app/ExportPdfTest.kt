/*
 * Builds PDFs from a report and reads their text back with PDFBox to check content, anonymisation
 * when forAi is set and page breaks. It also drives the export and signature screens and sends
 * reports to a local server. The server starts once before the class and is closed after it. The
 * last test activates the tablet against that server, signs by touch, exports, then stops the
 * server to check that the report is queued. It restarts the server in finally so that later tests
 * find it running.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class ExportPdfTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * The base report has identity, vitals, one trauma lesion and a signature made of one stroke
     * of three points.
     */
    private val signed = BilanData(
        numeroIntervention = "2026-0107", motif = "Chute dans l'escalier", nom = "MARTIN", prenom = "Paul",
        dateNaissance = "12/03/1950", pouls = "112", tension = "145/90", spo2 = "94", allergies = "Pénicilline",
        traitements = "Kardegic 75 mg, Bisoprolol 5 mg", moyenTransport = "VSAV", heureArriveeHopital = "10:42",
        traumatismeLesions = listOf(TraumaLesion(zone = "Avant-bras droit", type = "Fracture", severite = "Modérée")),
        signatureDraft = listOf(listOf(SignaturePoint(10f, 40f), SignaturePoint(60f, 10f), SignaturePoint(120f, 50f))),
    )

    @Test
    fun signedReportGivesAPdfShowingPatientVitalsAndTraumaLesion() {
        // The !! makes the test fail if no file is produced.
        val pdf = createBilanPdf(context, signed, forAi = false)!!
        pdf.copyTo(File("target/export-pdf-test/bilan.pdf"), overwrite = true) // pour pdftoppm
        val text = PDDocument.load(pdf).use { PDFTextStripper().getText(it) }
        listOf("MARTIN", "Paul", "2026-0107", "Chute dans l'escalier", "112", "145/90", "94", "Pénicilline",
            "Avant-bras droit", "Fracture", "Modérée", "Signé").forEach { assertTrue("$it absent:\n$text", it in text) }
        // Pour l'IA, le PDF ne porte pas l'identité.
        val anonymous = PDDocument.load(createBilanPdf(context, signed, forAi = true)!!).use { PDFTextStripper().getText(it) }
        // With forAi the surname is left out, but the vitals remain.
        assertFalse("MARTIN" in anonymous)
        assertTrue("145/90" in anonymous)
    }

    @Test
    fun everyModuleTheCrewFilledShowsInTheReportAndItsPdfUnderTheScreensLabels() {
        // updateXabcdeValue addresses a field as letter, a dot, then the field name.
        var filled = updateXabcdeValue(updateXabcdeValue(signed, "X.hemorragie", "Non contrôlée"), "D.pupilles", "Asymétriques")
        // A snapshot is taken at pouls 150, then pouls becomes 110. The second snapshot below
        // makes the row read "150 → 110".
        filled = filled.copy(pouls = "150").let { it.copy(vitalSnapshots = listOf(vitalSnapshotOf(it)), pouls = "110") }
        // The last five Apgar values add up to 2+2+1+2+2 = 9, shown as "9 / 10"; the Malinas
        // points add up to 2+1+2+2+1 = 8.
        filled = filled.copy(vitalSnapshots = filled.vitalSnapshots + vitalSnapshotOf(filled), apgar = ApgarAssessment(5, 2, 2, 1, 2, 2))
            .copy(malinasParite = "2", malinasTravail = "1", malinasContractions = "2", malinasIntervalle = "2", malinasPerteEaux = "1")
            .updateConvulsion { it.copy(statut = "Terminée", manifestations = "Tonico-cloniques") }
            .withLifestyle(LifestyleAssessment(notes = "Vit seul au 3e étage")).copy(legEdema = mapOf("side" to "Gauche", "pain" to "Oui"))
        // The EVENDOL items add up to 2+2+1+1+2 = 8, shown as "8 / 15".
        filled = updatePersonRescue(filled) { it.copy(vomissements = "Oui répétés", evendolExpression = 2, evendolMimique = 2, evendolMouvements = 1, evendolPosition = 1, evendolRelation = 2) }
        filled = withChronologyTime(withChronologyTime(filled, InterventionChronologyStep.DEPART_LIEUX, "05:39"), InterventionChronologyStep.PRISE_EN_CHARGE, "14:55")
        // Flattens every section into "label : value" strings, the form the assertions look for.
        val rows = bilanReportSections(filled).flatMap { (_, section) -> section.map { "${it.first} : ${it.second}" } }
        val text = PDDocument.load(createBilanPdf(context, filled, forAi = false)!!).use { PDFTextStripper().getText(it) }
        listOf(
            "X — Hémorragie externe" to "Non contrôlée", "D — Pupilles" to "Asymétriques", "Pouls" to "150 → 110",
            "Statut de la crise" to "Terminée", "Manifestations" to "Tonico-cloniques", "Apgar 5 min" to "9 / 10",
            "Malinas — parité" to "≥3", "Malinas" to "8 / 10", "Vomissements" to "Oui répétés", "EVENDOL" to "8 / 15",
            "Côté gonflé" to "Gauche", "Douleur ou sensibilité du mollet ?" to "Oui", "Mode de vie" to "Vit seul au 3e étage",
            "Départ des lieux" to "05:39", "Prise en charge" to "14:55",
        ).forEach { (label, value) ->
            assertTrue("$label : $value absent:\n$rows", "$label : $value" in rows)
            // In the PDF text, label and value are separated by a single space, and → and ≥ appear
            // as -> and >=, so the expected text is rewritten the same way.
            assertTrue("$label absent du PDF:\n$text", "$label ${value.replace("→", "->").replace("≥", ">=")}" in text)
        }
    }

    @Test
    fun longValueContinuesOnTheNextPage() {
        // 120 numbered words make the value long enough to need exactly two pages.
        val pdf = createBilanPdf(context, signed.copy(antecedents = (1..120).joinToString(" ") { "antécédent$it" }), forAi = false)!!
        PDDocument.load(pdf).use { document ->
            assertEquals(2, document.numberOfPages)
            val text = PDFTextStripper().getText(document)
            // The trailing space keeps "antécédent1" from matching inside "antécédent10"; finding
            // both the first and the last word shows the value continues instead of being cut.
            assertTrue("antécédent1 " in text && "antécédent120" in text)
        }
    }

    @Test
    fun reportMissingWhatClosureRequiresIsRefusedWithTheRouteToFixIt() {
        // Removes the identity, the signature and the arrival time, each of which blocks closure
        // with its own message.
        val unsigned = signed.copy(nom = "", prenom = "", signatureDraft = emptyList(), heureArriveeHopital = "")
        var route = ""
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The route callback records where a CORRIGER button leads.
        activity.setContent { ExportScreen(context, unsigned, {}, {}, { route = it }, {}, 1L, {}, currentComposer, 0) }
        val refusal = "Identité du patient à renseigner (nom, prénom)."
        compose.onNodeWithText("Signature de l'équipage requise avant l'envoi.").assertExists()
        compose.onNodeWithText("Heure d'arrivée / dépose à renseigner dans la chronologie avant l'envoi au Bureau.").assertExists()
        compose.onNodeWithText("ENVOYER AU BUREAU").performScrollTo().performClick()
        // Waits up to 10 seconds for the identity message to appear in two places after the send
        // is attempted.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(refusal)).fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("CORRIGER")[0].performScrollTo().performClick()
        assertEquals("patient", route)
        // readinessRoute maps each blocking message to the screen that resolves it.
        assertEquals("signature", readinessRoute("Signature de l'équipage requise avant l'envoi."))
        assertEquals("chronologie_detail", readinessRoute(bureauTransportClosureError(unsigned)!!))
        // A refused send leaves nothing in the pending queue.
        assertTrue(pendingEntries(context).isEmpty())
    }

    @Test
    fun reportSignedOnThePadReachesTheServerOrWithItStoppedThePendingQueue() {
        // WorkManager.initialize throws if WorkManager is already initialised, so it runs only
        // once per process.
        if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().build())
        // The tablet must be activated with the server's code before exports are accepted.
        assertTrue(activateTablet(context, server.code).success)
        // Signed with the finger on the pad; each change is saved in the draft as the navigation does.
        val bilan = mutableStateOf(signed.copy(signatureDraft = emptyList()))
        // Each change is written into the bilan state and saved to the draft under the current
        // generation.
        val onChange = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x88(currentDraftGeneration(), bilan, mutableStateOf(null), securePrefs(context), context)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { SignatureScreen(bilan.value, onChange, {}, {}, currentComposer, 0) }
        compose.onNodeWithText("Non signé").performTouchInput { swipe(Offset(20f, -150f), Offset(200f, -40f), 300) }
        compose.onNodeWithText("Signé").assertExists()
        // The saved draft now holds exactly one stroke of more than two points.
        assertTrue(loadDraft(securePrefs(context))!!.signatureDraft.single().size > 2)
        val (sent, message) = exportBilanToBureau(context, bilan.value)
        assertTrue(message, sent)
        // Exactly one PDF must have arrived in the server's documents directory.
        val stored = File(server.dir, "documents").listFiles()!!.single { it.name.endsWith(".pdf") }
        assertTrue(PDDocument.load(stored).use { PDFTextStripper().getText(it) }.let { "145/90" in it && "Signé" in it })

        server.stop()
        try {
            // With the server stopped, the export still reports success, but its message points to
            // the pending queue, which holds the new number.
            val (queued, queueMessage) = exportBilanToBureau(context, signed.copy(numeroIntervention = "2026-0108"))
            assertTrue(queueMessage, queued)
            assertTrue(queueMessage, "Centre des envois" in queueMessage)
            assertEquals("2026-0108", pendingEntries(context).single().bilan.numeroIntervention)
        } finally {
            server.start()
        }
    }

    companion object {
        /**
         * One server is shared by every test in the class.
         */
        private val server = JaldeZaServerStandIn()

        @BeforeClass @JvmStatic
        fun startServer() = server.start()

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }
}
