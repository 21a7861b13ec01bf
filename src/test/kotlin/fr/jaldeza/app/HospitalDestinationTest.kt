package fr.jaldeza.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertCountEquals
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HospitalDestinationTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java)
    /**
     * Set up on first access, so the activity comes from this test's own controller, the one
     * closed after the test.
     */
    private val activity by lazy { controller.setup().get() }

    // A compose view left from a previous test would keep the compose rule from ever getting idle.
    @After fun closeActivity() = controller.close()

    /**
     * Held in Compose state so that the screen's callback writing it makes the screen recompose.
     * It starts as "Transport ambulance", which the SMUR test reads back as the initial outcome.
     */
    private var bilan by mutableStateOf(BilanData(moyenTransport = "Transport ambulance"))
    private fun show(content: @Composable () -> Unit) = activity.setContent(content = content)
    /**
     * Scrolls first because the target may lie outside the visible part of a scrolling screen.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    // The transport screen as the navigation calls it, in compiled form.
    private fun showTransport() = show { TransportScreen(bilan, { bilan = it }, {}, {}, {}, {}, currentComposer, 0) }

    @Test
    fun choosingAHospitalThenAServiceSetsTheDestination() {
        showTransport()
        click("Choisir l'hôpital de destination")
        compose.onNodeWithText("Centre Hospitalier de Calais").performClick()
        assertEquals("Centre Hospitalier de Calais", bilan.destination)
        click("Choisir le service")
        compose.onNodeWithText("Cardiologie").performClick()
        assertEquals("Centre Hospitalier de Calais — Service : Cardiologie", bilan.destination)
        // Another service replaces the first one instead of piling up.
        click("Service : Cardiologie")
        compose.onNodeWithText("Réanimation").performClick()
        assertEquals("Centre Hospitalier de Calais — Service : Réanimation", bilan.destination)
    }

    @Test
    fun theDeviceLocationListsTheNearestHospitalsNearestFirst() {
        // Granted before the screen is shown, so the button goes straight to a location fix with
        // no permission request.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With the provider disabled, no fix would arrive.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        showTransport()
        click("ME LOCALISER ET PROPOSER")
        // Saint-Omer town centre, as the LocationManager gives it.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.7500; longitude = 2.2520; accuracy = 15f; time = System.currentTimeMillis()
        })
        // Runs the location callback posted to the main looper before the list is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The "1.", "2." and "3." prefixes are the distance rank.
        listOf("1. Centre Hospitalier de Saint-Omer", "2. Centre Hospitalier d'Hazebrouck — Cœur de Flandre", "3. Polyclinique de Grande-Synthe")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // The first "CHOISIR" belongs to the rank 1 entry.
        compose.onAllNodesWithText("CHOISIR")[0].performScrollTo().performClick()
        assertEquals("Centre Hospitalier de Saint-Omer", bilan.destination)
        // The distance order holds away from the listed three too.
        val lille = nearbyHospitals(50.6292, 3.0573, count = hospitalGeoPoints.size)
        assertTrue(lille.first().hospital.destinationLabel.startsWith("CHU de Lille"))
        // Ties are allowed: each distance must be no greater than the next.
        assertTrue(lille.zipWithNext().all { (a, b) -> a.directDistanceKm <= b.directDistanceKm })
    }

    @Test
    fun aRefusedLocationPermissionIsAskedForAndListsNoHospital() {
        // Coarse location is denied too, so no approximate fix can stand in for a fine one.
        shadowOf(activity.application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        activity.setContent { NearbyHospitalsPanel { } }
        compose.onNodeWithText("ME LOCALISER ET PROPOSER").performClick()
        // Robolectric records the request instead of showing a dialog; the test answers it below.
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        compose.onNodeWithText("Localisation refusée : choisissez l'hôpital dans la liste.").assertExists()
        // A refusal leaves no entry that could be picked.
        compose.onAllNodesWithText("CHOISIR").assertCountEquals(0)
    }

    @Test
    fun aRefusalOfTransportClosesTheReportWithItsReasonAndOutcome() {
        var next = false
        // Set beforehand so the test shows that validating a refusal clears the absent-patient
        // flag.
        bilan = bilan.copy(patientAbsentActif = true)
        show { RefusTransportScreen(bilan, { bilan = it }, {}, { next = true }, currentComposer, 0) }
        compose.onNodeWithText("Motif du refus et informations données au patient").performScrollTo().performTextInput("Refuse, informé des risques")
        click("VALIDER LE REFUS")
        assertTrue(next)
        assertEquals(listOf(true, false, "Refuse, informé des risques", "Laissé sur place"),
            listOf(bilan.refusTransportActif, bilan.patientAbsentActif, bilan.refusTransportMotif, bilan.moyenTransport))
        // Time of refusal stamped as HH:mm.
        assertTrue(bilan.refusTransportHeure.matches(Regex("\\d{2}:\\d{2}")))
        assertEquals(TransportOutcome.NO_TRANSPORT, bilanTransportOutcome(bilan))
        assertEquals("LAISSÉ SUR PLACE", bilanTransportLabel(bilan))
        // No arrival time is asked before closing a report without transport; the refusal is in the report.
        assertEquals(null, bureauTransportClosureError(bilan))
        val transport = bilanReportSections(bilan).toMap().getValue("TRANSPORT")
        // The refusal row joins the reason and its time with an em dash.
        assertTrue("Refus de transport" to "Refuse, informé des risques — ${bilan.refusTransportHeure}" in transport)
    }

    @Test
    fun anAbsentPatientClosesTheReportWithTheFindingsAndOutcome() {
        var next = false
        // A refusal validated first: the absent patient found afterwards is the outcome that stands.
        bilan = withTransportRefusal(bilan.copy(refusTransportMotif = "Refuse"))
        show { PatientAbsentScreen(bilan, { bilan = it }, {}, { next = true }, currentComposer, 0) }
        click("Personne sur place")
        click("Sans réponse")
        // The first "Oui" is the person-present answer; the detail field typed next is reached
        // after it.
        compose.onAllNodesWithText("Oui")[0].performScrollTo().performClick()
        compose.onNodeWithText("Personne présente (qualité, propos)").performScrollTo().performTextInput("Voisine : parti chez sa fille")
        compose.onAllNodesWithText("Oui")[1].performScrollTo().performClick()
        // The regulation time is stamped when "informed" is answered, before validation; it is
        // kept here to check that validation does not change it.
        val informedAt = bilan.patientAbsent!!.heureRegulation
        assertTrue(informedAt.matches(Regex("\\d{2}:\\d{2}")))
        click("VALIDER LE CONSTAT")
        assertTrue(next)
        val absent = bilan.patientAbsent!!
        assertEquals(listOf("Personne sur place", "Sans réponse", "Oui", "Voisine : parti chez sa fille", "Oui", informedAt),
            listOf(absent.motif, absent.contactTelephonique, absent.personnePresente, absent.personnePresenteDetails, absent.regulationInformee, absent.heureRegulation))
        assertTrue(absent.dateHeureValidation.isNotBlank())
        assertTrue(bilan.patientAbsentActif)
        // The later absent-patient finding clears the earlier refusal.
        assertFalse(bilan.refusTransportActif)
        assertEquals(TransportOutcome.NO_TRANSPORT, bilanTransportOutcome(bilan))
        assertEquals("PATIENT ABSENT / SANS TRANSPORT", bilanTransportLabel(bilan))
        assertEquals(null, bureauTransportClosureError(bilan))
        val transport = bilanReportSections(bilan).toMap().getValue("TRANSPORT")
        assertTrue(listOf("Transport" to "PATIENT ABSENT / SANS TRANSPORT", "Patient absent — motif" to "Personne sur place",
            "Régulation informée" to "Oui à $informedAt").all { it in transport })
        assertTrue(transport.none { it.first == "Refus de transport" })
    }

    @Test
    fun aSmurReinforcementShowsInTheTransportOutcome() {
        showTransport()
        compose.onNodeWithText("Issue : Transport ambulance").assertExists()
        // A transport needs its arrival time before the report can be closed.
        assertTrue(bureauTransportClosureError(bilan) != null)
        // Index 0 relies on the order of the "Oui" buttons on screen. A new one placed above would
        // change what gets clicked.
        compose.onAllNodesWithText("Oui")[0].performScrollTo().performClick()
        click("SMUR")
        assertEquals(TransportOutcome.SMUR, bilanTransportOutcome(bilan))
        compose.onNodeWithText("Issue : Transport ambulance • SMUR").assertExists()
        // A medical transport is SMUR by itself; "Laissé sur place" has no transport, reinforcement or not.
        click("Transport médicalisé SMUR")
        compose.onNodeWithText("Issue : Transport médicalisé SMUR").assertExists()
        click("Laissé sur place")
        assertEquals(TransportOutcome.NO_TRANSPORT, bilanTransportOutcome(bilan))
    }
}
