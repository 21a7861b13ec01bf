package fr.jaldeza.app

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class PatientMissionTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Built on first access, after the compose rule is in place.
     */
    private val activity by lazy { Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }

    @Test
    fun birthDateAndSocialSecurityNumberTypedAsDigitsAreKeptFormatted() {
        var bilan by mutableStateOf(BilanData())
        // As the navigation calls it, in compiled form.
        activity.setContent { PatientScreen(bilan, { bilan = it }, {}, {}, 0L, currentComposer, 0) }
        // Nine digits give a date from the first eight; the ninth digit is dropped.
        compose.onNodeWithText("Date de naissance (JJ/MM/AAAA)").performTextInput("120319501")
        // The dash and the uneven spacing are normalised to the 1 2 2 3 3 2 grouping.
        compose.onNodeWithText("N° de sécurité sociale").performTextInput("1 85-05 78 006 084 91")
        // Lets the value-change callbacks reach bilan before it is read.
        compose.waitForIdle()
        assertEquals("12/03/1950", bilan.dateNaissance)
        assertEquals("1 85 05 78 006 084 91", bilan.numeroSecuriteSociale)
    }

    // ML Kit does not run under Robolectric: the job starts from the text it recognised on the card.
    private val card = """
        CARTE DE TIERS PAYANT
        HARMONIE MUTUELLE
        Bénéficiaire : DURAND Alice
        N° 1 85 05 78 006 084 91
        AMC : 775 606 361
    """.trimIndent()

    @Test
    fun anInsuranceCardTextGivesTheBeneficiaryAndAmcFields() {
        val latest = mutableStateOf(BilanData(missionTrackingId = "M-1"))
        val review = mutableStateOf<Pair<String, BulletinAdministration>?>(null)
        val status = mutableStateOf<String?>(null)
        // The compiled closure that receives a card read for record "M-1". Here the latest record
        // has the same id.
        val read = PatientInsuranceCapturePatientInsuranceCaptureCameraClosure1x7("M-1", mutableStateOf(true), latest, review, status)
        read(insuranceAdministrationFromSources(listOf(card)))
        assertEquals("Informations lues : comparez-les avec la carte avant de valider.", status.value)
        val filled = withInsuranceAdministration(latest.value, review.value!!.second)
        assertEquals("1 85 05 78 006 084 91", filled.numeroSecuriteSociale)
        // The AMC number is stored without spaces.
        assertEquals("775606361", filled.numeroAmc)
        assertEquals("HARMONIE MUTUELLE", filled.nomMutuelle)
    }

    @Test
    fun aCardReadForAnotherRecordOrWithoutCodeIsNotTakenAsRead() {
        val review = mutableStateOf<Pair<String, BulletinAdministration>?>(null)
        val status = mutableStateOf<String?>(null)
        // The latest record is "M-2", not the "M-1" the read was started for, so nothing is
        // offered for review.
        PatientInsuranceCapturePatientInsuranceCaptureCameraClosure1x7("M-1", mutableStateOf(true), mutableStateOf(BilanData(missionTrackingId = "M-2")), review, status)
            .invoke(insuranceAdministrationFromSources(listOf(card)))
        assertNull(review.value)
        assertEquals("Le dossier a changé : aucune information reportée.", status.value)
        // A 13-digit number only labelled "AMC"; an inter-AMC card without its number.
        assertEquals("1234567890123", insuranceAdministrationFromSources(listOf("MGEN", "AMC N° 12 345 678 901 23")).administration.amc)
        assertEquals("Carte inter-AMC : numéro AMC à saisir.", insuranceReadStatus(insuranceAdministrationFromSources(listOf("Carte INTER-AMC\nHARMONIE MUTUELLE"))))
        // Text with no letters or digits counts as unreadable.
        assertEquals("Carte illisible : reprenez la photo ou saisissez les informations.", insuranceReadStatus(insuranceAdministrationFromSources(listOf(" .. "))))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCardPhotoOutlivesTheCacheCleanUpAndAFailedReadLeavesTheFieldsToType() {
        // Granted beforehand, so the click goes straight to the camera.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        var bilan by mutableStateOf(BilanData(missionTrackingId = "M-1"))
        activity.setContent { PatientScreen(bilan, { bilan = it }, {}, {}, 0L, currentComposer, 0) }
        compose.onNodeWithText("Scanner / photographier : Carte Vitale / attestation").performScrollTo().performClick()
        // The camera writes its photo where it was asked to, then answers.
        val request = shadowOf(activity).nextStartedActivityForResult
        // The Uri the app asked the camera to write to. Its last path segment is the file name
        // under scans/ in the cache.
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(activity.cacheDir, "scans/${output.lastPathSegment}").outputStream().use {
            // A blank 64×40 JPEG stands for the photo; under Robolectric its read fails.
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        compose.waitForIdle()
        // ML Kit cannot start here: the read fails and the crew can type the values or take the photo again.
        compose.onNodeWithText("Carte illisible : reprenez la photo ou saisissez les informations.").assertExists()
        compose.onNodeWithText("Reprendre : Carte Vitale / attestation").assertIsEnabled()

        // Ten minutes later the clean-up of clear copies has run: the photo is still shown and in the PDF.
        activity.cacheDir.walk().forEach { it.setLastModified(System.currentTimeMillis() - 11 * 60_000L) }
        activity.filesDir.walk().forEach { it.setLastModified(System.currentTimeMillis() - 11 * 60_000L) }
        cleanupStaleCleartextCache(activity)
        val photo = bilan.photos.single()
        compose.onNodeWithText("Voir la photo — Carte Vitale / attestation").performScrollTo().performClick()
        // The photo is shown with its category as its content description.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(photo.category).fetchSemanticsNodes().isNotEmpty() }
        PDDocument.load(createBilanPdf(activity, bilan, false)!!).use {
            // The PDF lists the photo by category and capture time.
            assertTrue(PDFTextStripper().getText(it).contains("Carte Vitale / attestation — ${photo.dateTime}"))
        }
    }
}
