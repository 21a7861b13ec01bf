/*
 * Tests the crew service and the operational checks. A service is opened through its screen, with
 * crew qualification and vehicle required, then stored and closed into the history. The vehicle
 * and material checks raise anomalies, and their PDF is sent to the server; the pure rules for
 * expiry dates and anomaly merging are tested on their own. Screens are switched through a state
 * value inside one setContent, results are read back through the load functions rather than from
 * the screen, and sending needs the tablet activated against the server started for the class.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.tom_roush.pdfbox.pdmodel.PDDocument
import java.io.File
import java.time.LocalDate
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode

// Check PDFs are drawn on a Canvas (native graphics) and sent over the JVM's TLS to the stand-in server.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Lazy, so one activity is built on first use and reused for the whole test.
     */
    private val activity by lazy { Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }

    /**
     * Returns a new service on each call, with a second crew member in the Auxiliaire role and a
     * vehicle that has both a label and a registration.
     */
    private fun service() = ActiveAmbuService(
        equipage = listOf(ServiceCrewMember(nom = "Martin", prenom = "Léa"), ServiceCrewMember(nom = "Petit", prenom = "Hugo", role = "Auxiliaire")),
        vehicule = ServiceVehicle(libelle = "ASSU 12", immatriculation = "AB-123-CD"),
    )

    @Test
    fun serviceOpenedWithTwoCrewIsKeptAcrossARestartThenClosedIntoTheHistory() {
        val screen = mutableStateOf("service")
        val active = mutableStateOf<ActiveAmbuService?>(null)
        activity.setContent {
            // The other callbacks do nothing here; only the one that sets the active service is
            // observed.
            if (screen.value == "service") ServiceManagementScreen(context, active.value, { active.value = it }, {}, {}, {}, {}, currentComposer, 0)
            else ServiceHistoryScreen(context, {}, currentComposer, 0)
        }
        compose.onAllNodesWithText("Nom")[0].performTextInput("Martin")
        compose.onAllNodesWithText("Prénom")[0].performTextInput("Léa")
        compose.onAllNodesWithText("Nom")[1].performTextInput("Petit")
        compose.onAllNodesWithText("Prénom")[1].performTextInput("Hugo")
        // A crew member without a qualification is refused.
        compose.onAllNodesWithText("Auxiliaire")[1].performScrollTo().performClick()
        // The click above leaves the second member without a qualification, which blocks opening;
        // clicking the same chip again below gives that member Auxiliaire, as the stored crew
        // shows.
        compose.onNodeWithText("OUVRIR LE SERVICE").performScrollTo().performClick()
        compose.onNodeWithText("Qualification à choisir", substring = true).assertExists()
        // A refused opening stores nothing.
        assertNull(loadActiveAmbuService(context))

        compose.onAllNodesWithText("Auxiliaire")[1].performScrollTo().performClick()
        // Nor is a service without its vehicle.
        compose.onNodeWithText("OUVRIR LE SERVICE").performScrollTo().performClick()
        compose.onNodeWithText("Renseignez le véhicule.").assertExists()
        assertNull(loadActiveAmbuService(context))
        compose.onNodeWithText("Véhicule").performScrollTo().performTextInput("ASSU 12")
        // The registration is typed in lower case and comes back upper case from storage.
        compose.onNodeWithText("Immatriculation").performScrollTo().performTextInput("ab-123-cd")
        compose.onNodeWithText("OUVRIR LE SERVICE").performScrollTo().performClick()
        compose.waitForIdle()

        // Restart: the service comes back from storage.
        val restored = loadActiveAmbuService(context)!!
        // Surnames are stored upper-cased, and the first member, given no role by hand, is shown
        // as DEA.
        assertEquals(listOf("MARTIN Léa — DEA", "PETIT Hugo — Auxiliaire"), restored.equipage.map { it.displayName() })
        assertEquals("ASSU 12 / AB-123-CD", "${restored.vehicleLabel()} / ${restored.vehicule.immatriculation}")
        // Both crew members are also added to the crew directory.
        assertEquals(2, loadServiceCrewDirectory(context).size)

        active.value = restored
        compose.onNodeWithText("TERMINER LE SERVICE").performScrollTo().performClick()
        compose.waitForIdle()
        // Ending the service clears both the state set through the callback and storage, and adds
        // one entry to the history.
        assertNull(active.value)
        assertNull(loadActiveAmbuService(context))
        screen.value = "historique"
        compose.onNodeWithText("1 service(s) terminé(s)").assertExists()
        compose.onNodeWithText("Équipage : MARTIN Léa — DEA / PETIT Hugo — Auxiliaire").assertExists()
    }

    @Test
    fun checksWithOneDefectEachGiveTheirIssuesAndTheirPdfReachesTheServer() {
        // Activation against the server is needed for the send step at the end.
        assertTrue(activateTablet(context, server.code).success)
        val service = service().also { saveActiveAmbuService(context, it) }
        val screen = mutableStateOf("controle_vehicule")
        activity.setContent {
            when (screen.value) {
                "controle_vehicule" -> OperationalVehicleControlScreen(context, service, {}, currentComposer, 0)
                "anomalies" -> OperationalAnomaliesScreen(context, {}, currentComposer, 0)
                else -> OperationalMaterialControlScreen(context, service, {}, {}, currentComposer, 0)
            }
        }
        // Vehicle: every point checked but the fuel.
        val toggles = compose.onAllNodes(isToggleable())
        (0 until 8).filter { it != 5 }.forEach { toggles[it].performScrollTo().performClick() }
        // All of the first eight toggles were ticked except index 5, the fuel point, so validating
        // records one open anomaly.
        compose.onNodeWithText("VALIDER LE CONTRÔLE").performScrollTo().performClick()
        compose.onNodeWithText("Contrôle enregistré : 1 anomalie(s) ouverte(s).").assertExists()
        val vehicle = latestVehicleControlFor(context, "ASSU 12", "AB-123-CD", service.id)!!
        assertEquals(1, vehicleControlIssueCount(vehicle))

        // Material: all present and in date, the tests passed, the splints missing; validated twice.
        val expiry = LocalDate.now().plusYears(1).let { "%02d/%02d/%d".format(it.dayOfMonth, it.monthValue, it.year) }
        // Every default item is present except the one with id attelles, and each is given that
        // expiry.
        val items = mutableStateOf(defaultOperationalMaterialItems().map { it.copy(present = it.id != "attelles", expiration = expiry) })
        val status = mutableStateOf("")
        val saved = mutableStateOf<OperationalMaterialControl?>(null)
        fun text(value: String) = mutableStateOf(value)
        // The material screen's validate action is invoked directly with its states, so the form
        // need not be filled through the UI; status receives its message.
        val validate = MainActivityOperationalMaterialControlScreenClosure1x12(
            null, service, mapOf("Masques haute concentration" to 2), context, saved, text("ASSU 12"), text("AB-123-CD"), text(OperationalMaterialControl().profile),
            items, mutableStateOf(true), mutableStateOf(true), text("Conforme"), text(expiry), text("Conforme"), text("Conforme"), text(""), text("Léa Martin"), status
        )
        validate()
        // Validating twice still leaves one material anomaly: the second run merges into the open
        // one instead of adding a duplicate.
        validate()
        assertEquals("Contrôle enregistré : 1 anomalie(s) ouverte(s), sans blocage de l'activité.", status.value)
        assertEquals(1, materialControlIssueCount(latestMaterialControlFor(context, "ASSU 12", "AB-123-CD", service.id)!!))
        // The open list holds the fuel defect from the vehicle check first, then the missing
        // splints.
        assertEquals(listOf("Carburant : non conforme ou non contrôlé", "Immobilisation : Attelles"), loadOperationalAnomalies(context).map { it.description })

        // An anomaly reported by hand joins the list.
        screen.value = "anomalies"
        compose.onNodeWithText("Description").performTextInput("Rétroviseur droit fêlé")
        compose.onNodeWithText("SIGNALER L'ANOMALIE").performClick()
        // With the hand-reported one, three anomalies are open.
        compose.onNodeWithText("3 anomalie(s) ouverte(s)").assertExists()
        assertEquals("Rétroviseur droit fêlé", loadOperationalAnomalies(context).last().description)

        // The common check PDF is sent to the material portal.
        screen.value = "controle_materiel"
        compose.onNodeWithText("ENVOYER LE CONTRÔLE MATÉRIEL + VÉHICULE").performScrollTo().performClick()
        compose.waitUntil(30_000) { shown("reçu par le portail Matériel") }
        // single requires exactly one JSON receipt in the server's documents folder; the PDF
        // shares its base name.
        val receipt = File(server.dir, "documents").listFiles()!!.single { it.name.endsWith(".json") }
        assertTrue(receipt.readText().contains("\"type\":\"material\""))
        val pdf = File(receipt.path.removeSuffix(".json") + ".pdf")
        PDDocument.load(pdf).use { assertTrue(it.numberOfPages >= 1) }
        pdf.copyTo(File("target/service-check.pdf"), overwrite = true)
        // A long observation goes on over the next lines (here over more pages) instead of past the page's edge.
        val material = latestMaterialControlFor(context, "ASSU 12", "AB-123-CD", service.id)!!
        // Rebuilds the PDF from the stored controls with only the observations changed, and counts
        // its pages.
        fun pages(observations: String) = PDDocument.load(createOperationalMaterialVehiclePdf(context, material.copy(observations = observations), vehicle)!!).use { it.numberOfPages }
        // Repeating the observation 400 times must push the text onto more pages than the short
        // one takes.
        assertTrue(pages("Brancard : sangle usée. ".repeat(400)) > pages("Brancard : sangle usée."))
    }

    @Test
    fun expiryDatesAndAnomalyMergeFollowTheirRules() {
        val today = LocalDate.of(2026, 12, 11)
        // A date before today is expired. A date less than a month ahead is soon, so one day short
        // of a month is soon while a full month ahead is ok. A month/year form in the current
        // month is soon, an impossible day is invalid, and a blank value gives an empty state.
        assertEquals("expired", operationalExpiryState("10/12/2026", today))
        assertEquals("soon", operationalExpiryState("10/01/2027", today))
        assertEquals("ok", operationalExpiryState("11/01/2027", today))
        assertEquals("soon", operationalExpiryState("12/2026", today))
        assertEquals("invalid", operationalExpiryState("31/02/2027", today))
        assertEquals("", operationalExpiryState(" ", today))
        // A vehicle known only by its registration is named by it.
        assertEquals("AB-123-CD", ServiceVehicle(immatriculation = "AB-123-CD").displayName())

        val open = OperationalAnomaly(vehicle = "ASSU 12", category = "Véhicule", description = "Carburant : non conforme")
        val resolved = open.copy(id = "old", resolved = true)
        val again = OperationalAnomaly(vehicle = "assu 12", category = "Véhicule", description = "carburant : non conforme")
        // Anomalies match on vehicle, category and description regardless of case, so an open one
        // found again is kept once, as the existing entry.
        assertEquals(listOf(open), mergeOperationalAnomalies(listOf(open), listOf(again)))
        // A resolved defect found again is opened anew.
        assertEquals(listOf(resolved, again), mergeOperationalAnomalies(listOf(resolved), listOf(again)))
    }

    /**
     * True as soon as any node contains the text; used with waitUntil while the send completes.
     */
    private fun shown(text: String) =
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    companion object {
        // One server for the whole class, started before the first test and closed after the last;
        // only one test here sends to it, so its documents folder holds a single receipt.
        private val server = JaldeZaServerStandIn()

        @BeforeClass @JvmStatic
        fun startServer() = server.start()

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }
}
