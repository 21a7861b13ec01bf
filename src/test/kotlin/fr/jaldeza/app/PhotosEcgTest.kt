package fr.jaldeza.app

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PhotosEcgTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\n%%EOF\n".toByteArray()

    private fun flag(value: Boolean = false) = mutableStateOf(value)

    private fun upload(password: String, name: String, bytes: ByteArray) {
        val connection = URL("ftp://jaldeza:$password@127.0.0.1:${EcgSftpReceiverService.PORT}/$name;type=i").openConnection()
        connection.doOutput = true
        connection.getOutputStream().use { it.write(bytes) }
    }

    /** The receiver listens on the app's fixed port: one test run of the machine at a time uses it. */
    private fun <T> withEcgPort(block: () -> T): T =
        RandomAccessFile(File(System.getProperty("java.io.tmpdir"), "jaldeza-ecg-ftp-${EcgSftpReceiverService.PORT}.lock"), "rw").channel.use { channel ->
            channel.lock().use { block() }
        }

    @Test
    fun pcEcg500UploadsItsPdfOverFtpWithTheSessionPasswordAndTheReportHoldsIt() = withEcgPort {
        var bilan = BilanData()
        val active = flag()
        val settings = flag()
        MainActivityPhotosScreenClosure8x11x1x1(context, bilan, { bilan = it }, mutableStateOf("ambu-2121"), mutableStateOf(""), flag(), active, settings).invoke()
        val receptionId = bilan.ecgReceptionId!!
        assertTrue(receptionId.matches(Regex("ECG-[A-Z0-9]{8}")))
        assertTrue(active.value && settings.value)

        val started = shadowOf(context).nextStartedService
        val service = Robolectric.buildService(EcgSftpReceiverService::class.java, started).create().startCommand(0, 1)
        try {
            assertTrue(EcgSftpReceiverService.isActiveFor(context, receptionId))
            try {
                upload("wrong-pass", "ecg.pdf", pdf)
                fail("wrong password accepted")
            } catch (_: IOException) {
            }
            // Only a real PDF is kept: a name or a content that is not one is refused.
            for ((name, bytes) in listOf("ecg.txt" to pdf, "ecg.pdf" to "not a pdf at all".toByteArray())) {
                try {
                    upload("ambu-2121", name, bytes)
                } catch (_: IOException) {
                }
            }
            upload("ambu-2121", "PC-ECG500_0001.pdf", pdf)
            val deadline = System.currentTimeMillis() + 10_000
            while (receivedEcgPdfs(context, receptionId).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
            Thread.sleep(300)
        } finally {
            service.destroy()
        }
        assertFalse(EcgSftpReceiverService.isActiveFor(context, receptionId))
        val inbox = File(context.filesDir, "jaldeza_ecg_inbox/$receptionId")
        assertEquals(listOf("pdf.amb"), inbox.listFiles()!!.map { it.name.substringAfter('.') })

        val importing = flag()
        MainActivityPhotosScreenClosure8x11x1x5x1(context, bilan, importing, { bilan = it }).invoke()
        val ecg = bilan.photos.single()
        assertEquals("ECG", ecg.category)
        assertFalse(importing.value)
        assertFalse(File(ecg.path).readBytes().contentEquals(pdf))
        assertArrayEquals(pdf, readEncryptedStorage(context, File(ecg.path)))
        // A second import does not attach the same PDF twice.
        MainActivityPhotosScreenClosure8x11x1x5x1(context, bilan, importing, { bilan = it }).invoke()
        assertEquals(1, bilan.photos.size)
    }

    @Test
    fun receptionWaitsForAPasswordAndRefusesAMalformedSession() {
        var bilan = BilanData()
        val askPassword = flag()
        val draft = mutableStateOf("x")
        val active = flag()
        MainActivityPhotosScreenClosure8x11x1x1(context, bilan, { bilan = it }, mutableStateOf("12345"), draft, askPassword, active, flag()).invoke()
        assertTrue(askPassword.value)
        assertEquals("12345", draft.value)
        assertFalse(active.value)
        assertNull(bilan.ecgReceptionId)
        assertNull(shadowOf(context).nextStartedService)

        assertTrue(EcgSftpReceiverService.start(context, "ECG-bad", "ambu-2121"))
        Robolectric.buildService(EcgSftpReceiverService::class.java, shadowOf(context).nextStartedService).create().startCommand(0, 1)
        assertFalse(EcgSftpReceiverService.isActiveFor(context, "ECG-bad"))
    }

    @Test
    fun aPhotoTakenForTheReportShowsWithItsTimeWhichCanBeChanged() {
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val camera = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                File(File(context.cacheDir, "scans"), (input as Uri).lastPathSegment!!).writeBytes(jpeg)
                dispatchResult(requestCode, true)
            }
        }
        val owner = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = camera
        }
        val bilan: MutableState<BilanData> = mutableStateOf(BilanData())
        // The test manifest's ComponentActivity is not in the resource apk that Robolectric reads: built directly.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) {
                PhotosScreen(context, bilan.value, { bilan.value = it }, {}, {}, currentComposer, 0)
            }
        }
        compose.onNodeWithText("📷 PRENDRE UNE PHOTO").performClick()
        compose.waitForIdle()
        val photo = bilan.value.photos.single()
        assertEquals("Photo", photo.category)
        assertTrue(photo.path.endsWith(".jpg.amb"))
        assertArrayEquals(jpeg, readEncryptedStorage(context, File(photo.path)))
        assertEquals(emptyList<String>(), File(context.cacheDir, "scans").list()!!.toList())
        assertTrue(photo.dateTime.matches(Regex("\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}")))

        compose.onNode(hasSetTextAction() and hasText(photo.dateTime)).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("11/12/2026 00:42")) }
        compose.waitForIdle()
        assertEquals(photo.copy(dateTime = "11/12/2026 00:42"), bilan.value.photos.single())
        compose.onNode(hasSetTextAction() and hasText("11/12/2026 00:42")).assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun photoIsDecodedFromEncryptedStorageWithinItsSizeAndTurned() {
        val source = File(context.cacheDir, "wide.jpg")
        source.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val stored = File(context.filesDir, "wide.jpg.amb")
        assertTrue(copyToEncryptedStorage(context, source, stored))
        val bitmap = decodePhotoBitmap(context, stored.path, 100, 90)
        assertNotNull(bitmap)
        assertEquals(50 to 100, bitmap!!.width to bitmap.height)
        assertEquals(400 to 200, decodePhotoBitmap(context, source.path, 3072, 0)!!.let { it.width to it.height })
        File(context.cacheDir, "ecg.pdf").writeBytes(pdf)
        assertNull(decodePhotoBitmap(context, File(context.cacheDir, "ecg.pdf").path, 256, 0))
    }
}
