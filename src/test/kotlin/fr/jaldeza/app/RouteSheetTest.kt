/*
 * Tests the route sheet. A Compose flow builds a sheet from the current report and a hand-added
 * mission, then signs it, checks its PDF text, prints it, sends it and archives it. Other tests
 * call the merge helpers and the share, upload and recovery actions directly. The file-level
 * suppression lets the test reach members that are not normally visible to it, such as those
 * action classes. Sheet state is read back with loadRouteSheet after each step, so the screen is
 * expected to store its edits as they happen, and one server object started for the class receives
 * the sent sheet.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package fr.jaldeza.app

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode

// The signature is drawn on a Canvas (native graphics); the sheet goes to the stand-in server over the JVM's TLS.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class RouteSheetTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Lazy, so the one activity built on first use serves both setContent and the check on the
     * started share intent.
     */
    private val activity by lazy { Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }

    /**
     * The vehicle label is what the sheet copies into each mission as its vehicle snapshot, as the
     * first test checks.
     */
    private val service = ActiveAmbuService(
        equipage = listOf(ServiceCrewMember(nom = "Martin", prenom = "Léa")),
        vehicule = ServiceVehicle(libelle = "ASSU 12", immatriculation = "AB-123-CD"),
    )
    /**
     * The report's number and patient name are what the sheet turns into a mission keyed on that
     * number.
     */
    private val bilan = BilanData(
        numeroIntervention = "INT-42", nom = "DURAND", prenom = "Paul", moyenTransport = "Transport ambulance",
        destination = "CHU Nord", heureAppel = "08:10", heureArriveeHopital = "09:05",
    )

    /**
     * True as soon as any node contains the text; used with waitUntil because the print and send
     * results appear only after their work completes.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun signedSheetWithTheReportMissionAndAnotherGivesItsPdfSharedSentThenArchived() {
        // The tablet is activated against the server with its code first, otherwise sending to the
        // Bureau cannot succeed.
        assertTrue(activateTablet(context, server.code).success)
        saveActiveAmbuService(context, service)
        val screen = mutableStateOf(0)
        // The screen state lets the test drop the screen from composition with -1 and bring it
        // back, to check what the sheet reloads.
        activity.setContent { if (screen.value >= 0) RouteSheetScreen(context, bilan, {}, currentComposer, 0) }

        // The current report is the first mission; a second one is added and filled by hand.
        compose.onNodeWithText("MISSION 1").assertExists()
        compose.onNodeWithText("DURAND Paul").assertExists()
        compose.onNodeWithText("AJOUTER UNE MISSION").performScrollTo().performClick()
        compose.onNodeWithText("MISSION 2").assertExists()
        compose.onAllNodesWithText("Patient")[2].performScrollTo().performTextInput("BERNARD Alice")
        compose.onAllNodesWithText("Heure appel")[1].performScrollTo().performTextInput("10:20")
        // Adding a mission copies the active service's vehicle label into it and stores the sheet
        // at once.
        assertEquals("ASSU 12", loadRouteSheet(context).missions[1].serviceVehicleSnapshot)

        // Signed with the finger below the SIGNATURE title.
        compose.onNodeWithText("EFFACER LA SIGNATURE").performScrollTo().performTouchInput {
            // Offsets are relative to the clear button, so the negative y values draw above it, in
            // the signature area under the title.
            swipe(Offset(20f, -140f), Offset(200f, -30f), 300)
        }
        compose.waitForIdle()
        val signed = loadRouteSheet(context)
        // The swipe is stored as a single stroke of more than two points, and signing stamps a
        // date and time that the PDF shows.
        assertTrue(signed.signatureDraft.single().size > 2)
        assertTrue(signed.signatureDateHeure.isNotBlank())

        // The PDF shows both missions and the signature.
        val pdf = createRouteSheetPdf(context, signed)!!
        pdf.copyTo(File("target/route-sheet.pdf"), overwrite = true)
        PDDocument.load(pdf).use { document ->
            val text = PDFTextStripper().getText(document)
            listOf("FEUILLE DE ROUTE DU ${signed.date}", "MISSION 1 - dossier INT-42", "Patient : DURAND Paul", "Destination : CHU Nord",
                "Transport : Transport ambulance", "MISSION 2", "Patient : BERNARD Alice", "appel 10:20", "SIGNATURE - ${signed.signatureDateHeure}")
                .forEach { assertTrue("$it in\n$text", text.contains(it)) }
            // Across all pages exactly one image object is present, which is the drawn signature.
            assertEquals(1, document.pages.sumOf { page -> page.resources.xObjectNames.count() })
        }
        // A note longer than a line goes on over the next lines, to its end.
        val note = "Pneu avant droit à surveiller, voyant moteur allumé au retour, ".repeat(3) + "garage prévenu à Dunkerque."
        PDDocument.load(createRouteSheetPdf(context, signed.copy(note = note))!!).use {
            // Whitespace is collapsed first, since the wrapped note is split across lines in the
            // extracted text.
            assertTrue(PDFTextStripper().getText(it).replace(Regex("\\s+"), " ").contains("Note : $note"))
        }

        // Printed / shared, then sent to the Bureau: each action says how it went.
        compose.onNodeWithText("IMPRIMER / PARTAGER LE PDF").performScrollTo().performClick()
        compose.waitUntil(30_000) { shown("Feuille prête à être imprimée ou partagée.") }
        // Printing or sharing ends with a system chooser intent started from the application.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity.application).nextStartedActivity.action)
        compose.onNodeWithText("ENVOYER AU BUREAU").performScrollTo().performClick()
        compose.waitUntil(30_000) { shown("Feuille de route envoyée au Bureau.") }
        // single requires exactly one JSON receipt in the server's documents folder; the matching
        // PDF sits beside it under the same base name.
        val receipt = File(server.dir, "documents").listFiles()!!.single { it.name.endsWith(".json") }
        assertTrue(receipt.readText().contains("\"type\":\"bureau\""))
        PDDocument.load(File(receipt.path.removeSuffix(".json") + ".pdf")).use {
            assertTrue(PDFTextStripper().getText(it).contains("Patient : BERNARD Alice"))
        }

        // Archived: a new sheet starts empty, and stays so when the screen is opened again with the same report.
        compose.onNodeWithText("ARCHIVER ET COMMENCER UNE NOUVELLE FEUILLE").performScrollTo().performClick()
        // Archiving empties the current sheet; setting the screen state to -1 and then back to a
        // positive value recomposes the screen with the same bilan, which must not bring the
        // report's mission back.
        compose.onNodeWithText("MISSIONS — 0").assertExists()
        screen.value = -1
        compose.waitForIdle()
        screen.value = 1
        compose.onNodeWithText("MISSIONS — 0").assertExists()
        // The archived sheet keeps both missions in their order.
        assertEquals(listOf("DURAND Paul", "BERNARD Alice"), loadArchivedRouteSheets(context).single().missions.map { it.patient })
        assertTrue(loadRouteSheet(context).signatureDraft.isEmpty())
    }

    @Test
    fun reportMissionIsRefreshedNotDuplicatedAndARemovedOneStaysOut() {
        // Merging a report into an empty sheet makes one mission keyed by the report number with a
        // BILAN: prefix.
        val sheet = routeSheetWithBilan(RouteSheetData(), bilan, service)
        val mission = sheet.missions.single()
        assertEquals("BILAN:INT-42", mission.sourceKey)
        // A SMUR reinforcement shows on the transport; a time typed on the sheet is kept.
        val edited = sheet.copy(missions = listOf(mission.copy(heureAppel = "08:12")))
        val smur = bilan.copy(demandeRenfortActive = true, demandeRenfortTypes = "SMUR")
        // The refresh takes the transport type from the report, adding the reinforcement type
        // after a bullet, but keeps the call time edited on the sheet.
        val refreshed = routeSheetWithBilan(edited, smur, service).missions.single()
        assertEquals("Transport ambulance • SMUR", refreshed.typeIssue)
        assertEquals("08:12", refreshed.heureAppel)
        // The patient left on site: the label of the report wins.
        assertEquals("LAISSÉ SUR PLACE", routeSheetWithBilan(edited, bilan.copy(refusTransportActif = true), service).missions.single().typeIssue)
        // Removed from the sheet, the report's mission is not added back.
        val removed = routeSheetWithoutMission(sheet, mission)
        // Merging the same report after removal gives back an equal sheet, so the removal is not
        // undone.
        assertEquals(removed, routeSheetWithBilan(removed, bilan, service))
        // A report with neither number nor name adds nothing.
        assertEquals(RouteSheetData(id = "x"), routeSheetWithBilan(RouteSheetData(id = "x"), BilanData(), service))
    }

    @Test
    fun reportsWithoutNumberAreEachTheirMissionTheFirstJoiningWhenClosed() {
        val current = mutableStateOf(BilanData())
        // Each edit goes through updateBilan with the current draft generation, the report state,
        // the active service and secure preferences, and stores the changed report.
        fun edit(changed: BilanData) = updateBilan(currentDraftGeneration(), current, mutableStateOf<ActiveAmbuService?>(service), securePrefs(context), context, changed)
        // The first patient's report is closed before the sheet is opened, then the next report is started.
        edit(BilanData(nom = "MARTIN", prenom = "Léa"))
        // Closing the first report without a number adds it to the sheet; the next report, also
        // without a number, becomes its own mission once the sheet is opened.
        edit(current.value.copy(bilanCloture = true))
        edit(BilanData(nom = "BERNARD", prenom = "Alice"))
        activity.setContent { RouteSheetScreen(context, current.value, {}, currentComposer, 0) }
        compose.onNodeWithText("MISSIONS — 2").assertExists()
        assertEquals(listOf("MARTIN Léa", "BERNARD Alice"), loadRouteSheet(context).missions.map { it.patient })
    }

    @Test
    fun failedExportAndSendSayWhyAndAnArchivedSheetIsRecoveredForTheCurrentService() {
        val busy = mutableStateOf(true)
        val status = mutableStateOf("")
        // Called with a null first argument and an empty sheet, the action cannot make the PDF; it
        // still clears busy and sets the error text.
        RouteSheetPdfShareAction(null, ColumnScopeInstance, busy, status, context, RouteSheetData()).invoke()
        assertFalse(busy.value)
        assertEquals("Erreur pendant la génération du PDF.", status.value)
        busy.value = true
        // A failed upload shows its message after the fixed prefix and also clears busy.
        RouteSheetUploadResultAction(UploadResult(false, 503, "Serveur indisponible", true), busy, status).invoke()
        assertFalse(busy.value)
        assertEquals("Envoi impossible : Serveur indisponible", status.value)

        saveActiveAmbuService(context, service)
        val old = RouteSheetData(serviceId = "ancien", missions = listOf(RouteSheetMission(patient = "A"), RouteSheetMission(patient = "B")))
        val current = mutableStateOf(RouteSheetData(missions = listOf(RouteSheetMission(patient = "C"))))
        val strokes = mutableStateOf(listOf(listOf(Offset(1f, 1f))))
        val shown = mutableStateOf(true)
        // Recovering an archived sheet of another service rebinds it to the current service id,
        // archives the sheet it replaces, clears the drawn strokes and sets the shown flag to
        // false; the status counts the recovered sheet's two missions.
        MainActivityRouteSheetScreenClosure7x1x1x1(context, old, current, strokes, status, shown).invoke()
        assertEquals("Feuille locale récupérée : 2 mission(s).", status.value)
        assertEquals(service.id, loadRouteSheet(context).serviceId)
        assertEquals(listOf("C"), loadArchivedRouteSheets(context).first().missions.map { it.patient })
        assertTrue(strokes.value.isEmpty())
        assertFalse(shown.value)
    }

    companion object {
        /**
         * One server for the whole class, started before the first test and closed after the last.
         */
        private val server = JaldeZaServerStandIn()

        @BeforeClass @JvmStatic
        fun startServer() = server.start()

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }
}
