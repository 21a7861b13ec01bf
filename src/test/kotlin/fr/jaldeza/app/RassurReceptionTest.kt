/*
 * Checks how dispatched missions are received into a report. It covers the watch policy that picks
 * which listed missions to offer, the building of a report from a mission payload, the full flow
 * inside MissionScreen and inside RassurWatchActivity, and the origin check on the portal page.
 * The tests drive the WebView shadow by hand: they advance the main looper past the polling delay,
 * then answer the last evaluated script with a JSON snapshot or a Base64 payload. Dialogs are
 * answered through ShadowAlertDialog, and window focus is given back after each one, as the screen
 * would regain it.
 */
package fr.jaldeza.app

import android.app.AlertDialog
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** WebView's JavaScript does not run under test: the run starts from the JSON that the page script returns. */
@RunWith(RobolectricTestRunner::class)
class RassurReceptionTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Built lazily so only the tests that touch the activity create one; windowFocusChanged(true)
     * marks it as focused from the start.
     */
    private val screen by lazy { Robolectric.buildActivity(ComponentActivity::class.java).setup().windowFocusChanged(true) }
    private val activity by lazy { screen.get() }
    private val day = LocalDate.of(2026, 12, 11)
    /**
     * Builds a listed mission dated on the same day the policy is given, with a vehicle and status
     * the policy accepts by default, so each call changes only the field under test.
     */
    private fun candidate(number: String, vehicle: String = "ASSU 12", status: String = "En cours") =
        RassurWatchCandidate(number, vehicle, "11/12/2026 08:15", status, "SAMU 75")

    @Test
    fun onlyTheTabletsVehicleMissionsAreOfferedOnceEach() {
        // With false as the last argument, the first observation already offers missions; the
        // watch built below keeps its default and treats the first list it sees as already shown.
        val policy = RassurMissionWatchPolicy("ASSU 12", day, emptySet(), false)
        // Only the third candidate qualifies: the first has a vehicle that merely starts with the
        // tablet's label, and the second is finished.
        val list = listOf(candidate("M-1", vehicle = "ASSU 120"), candidate("M-2", status = "Terminée"), candidate("M-3"))
        assertEquals("M-3", policy.observe(list)?.number)
        // An offered mission is remembered, so the same list gives nothing a second time until
        // retry makes it eligible again.
        assertNull(policy.observe(list))
        policy.retry(candidate("M-3"))
        assertEquals("M-3", policy.observe(list)?.number)
        // The pilot watch stays silent on what is already shown when it starts.
        val watch = RassurMissionWatchPolicy("ASSU 12", day, emptySet())
        assertNull(watch.observe(list))
        assertEquals("M-4", watch.observe(list + candidate("M-4"))?.number)
    }

    @Test
    fun anAcceptedMissionFillsOnlyABlankReport() {
        val blank = BilanData()
        // rassurDraftId gives an id for a blank report and null once a mission has filled it,
        // which is what keeps a filled report from being overwritten.
        assertNotNull(rassurDraftId(blank))
        val payload = """{"numeroIntervention":"2026-0042","nom":"DURAND","prenom":"Alice","lieuIntervention":"12 rue de Rivoli","motif":"Chute"}"""
        val filled = rassurMissionBilan(blank, payload)!!
        assertEquals("2026-0042", filled.numeroIntervention)
        assertEquals("12 rue de Rivoli", filled.lieuIntervention)
        assertNull(rassurDraftId(filled))
        // A payload carrying only a reason, with no number or identity, yields null rather than a
        // partly filled report.
        assertNull(rassurMissionBilan(blank, """{"motif":"Chute"}"""))
    }

    @Test
    fun aMissionAcceptedOnTheMissionScreenFillsTheReport() {
        saveActiveAmbuService(activity, ActiveAmbuService(vehicule = ServiceVehicle(libelle = "ASSU 12")))
        var bilan by mutableStateOf(BilanData())
        activity.setContent { MissionScreen(bilan, { bilan = it }, {}, {}, currentComposer, 0) }
        compose.waitForIdle()
        // Saving the active service before composing is what gives the reception its vehicle
        // label, shown in the status text.
        assertEquals("Réception SAMU : connexion automatique — véhicule ASSU 12", RassurReceptionStatus.text)
        // The WebView is found by position, as the first child of the first view inside the
        // content frame, so reordering the screen's views breaks this lookup.
        val webView = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        val page = shadowOf(webView)
        // Answers the script the page evaluated last; JSONObject.quote wraps the value as a JSON
        // string, the form evaluateJavascript hands back.
        fun reply(value: String) = page.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(value))
        // One polling round: the page reports that it finished loading, the looper is advanced 1.5
        // seconds so the delayed snapshot script gets evaluated, and that script is answered with
        // the snapshot.
        fun tick(snapshot: String) {
            page.webViewClient.onPageFinished(webView, webView.url!!)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
            reply(snapshot)
        }
        // Candidate dates are built from today in the Paris zone, in the list's day/month/year
        // pattern, so the mission counts as today's whatever day the test runs.
        val today = LocalDate.now(ZoneId.of("Europe/Paris")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        val list = """{"state":"list","candidates":[{"number":"M-7","vehicle":"ASSU 12","date":"$today 08:15","status":"En cours","source":"SAMU 59"}]}"""
        // The first snapshot brings up a dialog offering the mission; its positive button accepts
        // it.
        tick(list)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        screen.windowFocusChanged(true) // the dialog is gone: the report is in front again
        tick(list)
        tick(list) // two agreeing snapshots before the mission is opened
        // Answers the script that opens the mission, before the next snapshot shows its detail
        // page.
        reply("WAIT")
        tick("""{"state":"detail","vehicle":"ASSU 12","number":"M-7"}""")
        // The mission data comes back as report fields in JSON, Base64-encoded with no line
        // breaks.
        reply(Base64.encodeToString("""{"numeroIntervention":"M-7","nom":"MARTIN","motif":"Malaise"}""".toByteArray(), Base64.NO_WRAP))
        compose.waitForIdle()
        assertEquals("Mission SAMU acceptée et bilan rempli.", RassurReceptionStatus.text)
        assertEquals("MARTIN", bilan.nom)
        assertEquals("Malaise", bilan.motif)
    }

    @Test
    fun theWatchOpenedFromTheStatusLineFillsTheReportWithTheMissionItAccepts() {
        saveActiveAmbuService(activity, ActiveAmbuService(vehicule = ServiceVehicle(libelle = "AMB 3")))
        var bilan by mutableStateOf(BilanData())
        activity.setContent { MissionScreen(bilan, { bilan = it }, {}, {}, currentComposer, 0) }
        // Tapping the status line starts the watch activity for a result; the intent it used is
        // read back to build that activity.
        compose.onNodeWithText("Réception SAMU : connexion automatique — véhicule AMB 3").performClick()
        val opened = shadowOf(activity).nextStartedActivityForResult
        val watch = Robolectric.buildActivity(RassurWatchActivity::class.java, opened.intent).setup().windowFocusChanged(true)
        // The crew gives the vehicle's exact RASSUR code, which the automatic reception reads too.
        val setup = ShadowAlertDialog.getLatestDialog() as AlertDialog
        ((setup.findViewById<ViewGroup>(android.R.id.custom)!!.getChildAt(0) as ViewGroup).getChildAt(1) as EditText).setText("JZA AMB 3")
        // The vehicle code was typed into the dialog's custom layout, found by position as the
        // second child of its first child, and is confirmed here.
        setup.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        watch.windowFocusChanged(true)
        // In the watch activity the WebView is the second child of the content's root view.
        val page = shadowOf((watch.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(1) as WebView)
        fun reply(value: String) = page.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(value))
        // Unlike the MissionScreen flow, no page-finished call is made in each round; only the
        // looper is advanced and the pending script answered.
        fun tick(snapshot: String) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
            reply(snapshot)
        }
        val today = LocalDate.now(ZoneId.of("Europe/Paris")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        val list = """{"state":"list","candidates":[{"number":"M-8","vehicle":"JZA AMB 3","date":"$today 09:05","status":"Affectée"}]}"""
        tick("""{"state":"list","candidates":[]}""") // the silent starting point
        tick(list)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick() // PRÉPARER LE BILAN
        watch.windowFocusChanged(true)
        tick(list)
        reply("WAIT") // the page opens the mission
        tick("""{"state":"detail","number":"M-8","vehicle":"JZA AMB 3"}""")
        // The birth date arrives as year-month-day and is asserted below in day/month/year form on
        // the report.
        reply(Base64.encodeToString("""{"numeroIntervention":"M-8","nom":"DURAND","dateNaissance":"1950-03-12","lieuIntervention":"3 rue Haute","heureAppel":"09:05","vehicule":"JZA AMB 3"}""".toByteArray(), Base64.NO_WRAP))
        // The watch finishes itself once the payload is read; its result code and intent are then
        // handed back to the mission screen by hand.
        assertTrue(watch.get().isFinishing)
        shadowOf(activity).receiveResult(opened.intent, shadowOf(watch.get()).resultCode, shadowOf(watch.get()).resultIntent)
        compose.waitForIdle()
        assertEquals(listOf("M-8", "DURAND", "12/03/1950", "3 rue Haute", "09:05"), listOf(bilan.numeroIntervention, bilan.nom, bilan.dateNaissance, bilan.lieuIntervention, bilan.heureAppel))
        // The code typed by the crew is stored in secure preferences under a key built from the
        // fingerprint of the service's vehicle label, so it is kept per vehicle.
        assertEquals("JZA AMB 3", securePrefs(activity).getString("rassur_watch_binding_" + rassurFingerprint("AMB 3"), ""))
    }

    @Test
    fun aPageOffThePortalsOriginIsRefused() {
        assertTrue(RassurAutomaticReceiver.trustedRassurPage(Uri.parse(RassurAutomaticReceiver.RASSUR_URL)))
        // Each of these is refused: plain http, a host that only begins with the portal's, a URL
        // carrying user info, and an explicit non-default port.
        for (url in listOf("http://rassur.synovo.fr/interventions", "https://rassur.synovo.fr.example.org/", "https://user@rassur.synovo.fr/", "https://rassur.synovo.fr:8443/"))
            assertFalse(url, RassurAutomaticReceiver.trustedRassurPage(Uri.parse(url)))
        // The page script answers "untrusted" off its origin: the reception stops there.
        val statuses = mutableListOf<String>()
        // The accept callback throws, so the test fails if any mission is accepted; status texts
        // are collected so the last one can be checked.
        val receiver = RassurAutomaticReceiver(activity, "ASSU 12", { "draft" }, { _, _, _, _ -> error("nothing is accepted") }, { statuses += it })
        receiver.snapshot("""{"state":"untrusted"}""")
        assertTrue(receiver.failed)
        assertEquals("Réception SAMU interrompue : connexion ou session à vérifier.", statuses.last())
        // close releases the receiver once its failure has been checked.
        receiver.close()
    }
}
