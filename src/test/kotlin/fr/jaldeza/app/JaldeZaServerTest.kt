package fr.jaldeza.app

import android.content.ComponentName
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

// The app's HTTPS runs on the JVM's own TLS stack, as the README's start does, not on Robolectric's Conscrypt.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class JaldeZaServerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Not a rule on its own: it runs inside the chain below, after the host activity is
     * registered.
     */
    val compose = createComposeRule()

    // The compose rule's host activity, which this Robolectric set-up does not take from the test manifest.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
            // What the manifest's WorkManagerInitializer does on the tablet (PendingSendWorker's scheduling).
            if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().build())
        }
    }).around(compose)

    /**
     * Lowercase hex, two digits per byte.
     */
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun pdf(name: String, text: String = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\n%%EOF\n"): File =
        File(context.cacheDir, name).apply { writeText(text, Charsets.ISO_8859_1) }

    @Test
    fun tabletActivatesWithTheRightCodeAndRefusesAWrongOne() {
        var activated = false
        compose.setContent { TabletActivationDialog(onActivated = { activated = true }, onDismiss = {}) }
        // Typed with a dash; the field keeps only the digits, which is why "11111111" is found
        // below.
        compose.onNodeWithText("Code d'activation").performTextInput("1111-1111")
        compose.onNodeWithText("VALIDER").performClick()
        // Long timeouts because activation is a real HTTPS exchange with the stub process.
        compose.waitUntil(20_000) { compose.onAllNodesWithTextCount("Code d'activation refusé par le serveur JaldeZa.") == 1 }
        assertFalse(activated)
        // A refused code stores no credentials.
        assertNull(loadTabletCredentials(context))

        compose.onNodeWithText("11111111").performTextReplacement(server.code)
        compose.onNodeWithText("VALIDER").performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithTextCount("Tablette activée.") == 1 }
        assertTrue(activated)
        assertNotNull(loadTabletCredentials(context))
        sendTabletHeartbeatSilently(context, true)
        // The heartbeat is sent in the background; the stub's log file appearing shows it arrived.
        compose.waitUntil(20_000) { File(server.dir, "heartbeats.log").exists() }
    }

    @Test
    fun anOrganisationThemeInTheHeartbeatAnswerIsSavedLockedForTheNextStart() {
        // The server is shared by the class, so the finally block restarts it without the theme
        // for later tests.
        server.stop()
        server.start("--theme", "urgence-nuit", "--theme-locked")
        try {
            assertTrue(activateTablet(context, server.code).success)
            sendTabletHeartbeatSilently(context, true)
            compose.waitUntil(30_000) { loadAmbuThemeConfig(securePrefs(context)).lockedByAdmin }
        } finally {
            server.stop()
            server.start()
        }
        // What JaldeZaApp reads at the next start: APPARENCE then refuses APPLIQUER (ThemeGalleryTest).
        assertEquals("urgence-nuit", loadAmbuThemeConfig(securePrefs(context)).themeId)
    }

    @Test
    fun pdfSentIsStoredWithTheSha256OfTheReceipt() {
        assertTrue(activateTablet(context, server.code).success)
        val file = pdf("controle.pdf")
        val sent = file.readBytes()
        val result = uploadPdfToServerDetailed(context, file, BilanData(numeroIntervention = "2026-0042"))
        assertTrue(result.message, result.success)
        val stored = server.storedDocument(result.receiptId!!)
        // The bytes the server stored must be the very bytes sent.
        assertEquals(sha256(sent), sha256(stored.readBytes()))
        // The receipt's metadata records the same hash.
        assertTrue(File(stored.parentFile, "${result.receiptId}.json").readText().contains("\"sha256\":\"${sha256(sent)}\""))
        // A number typed over two lines, with an accent, is sent as well.
        val twoLines = uploadPdfToServerDetailed(context, file, BilanData(numeroIntervention = "2026-0042\nTransfert Sénart"))
        assertTrue(twoLines.message, twoLines.success)
    }

    @Test
    fun sendWhileServerStoppedIsQueuedListedAndSentOnRetry() {
        assertTrue(activateTablet(context, server.code).success)
        val file = pdf("materiel.pdf", "%PDF-1.4\n% controle materiel 2026-0043\n%%EOF\n")
        val sent = file.readBytes()
        val bilan = BilanData(nom = "DURAND", prenom = "Alice", numeroIntervention = "2026-0043")
        server.stop()
        try {
            assertFalse(runBlocking { probeJaldeZaServer() })
            val result = uploadPdfToServerDetailed(context, file, bilan)
            assertFalse(result.success)
            assertTrue(result.retryable)
            assertTrue(queuePendingPdf(context, file, "material", bilan, null).queued)
            // What the queue keeps on disk is not the clear PDF bytes.
            assertFalse(File(pendingEntries(context).single().pdfPath).readBytes().contentEquals(sent))
        } finally {
            server.start()
        }
        // With the original gone, the retry can only use the queued copy.
        file.delete()
        compose.setContent { EnvoisEnAttenteScreen(context, {}, currentComposer, 0) }
        compose.onNodeWithText("DURAND Alice").assertExists()
        compose.onNodeWithText("Dossier : 2026-0043").assertExists()
        assertTrue(runBlocking { probeJaldeZaServer() })
        compose.onNodeWithText("RÉESSAYER").performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithTextCount("Aucun envoi en attente.") == 1 }
        assertTrue(pendingEntries(context).isEmpty())
        // The server receives the original clear bytes.
        assertTrue(File(server.dir, "documents").listFiles()!!.any { it.name.endsWith(".pdf") && it.readBytes().contentEquals(sent) })
    }

    @Test
    fun aRetryThatCannotWriteItsClearCopyIsToldAndRecorded() {
        assertTrue(queuePendingPdf(context, pdf("b.pdf"), "bureau", BilanData(), null).queued)
        val entry = pendingEntries(context).single()
        // The clear copy's place is taken (as on a full storage): the retry says so and counts the attempt.
        File(context.cacheDir, "exports/envoi-${entry.id}.pdf/occupé").apply { parentFile!!.mkdirs(); writeText("") }
        val status = mutableStateOf("")
        retryEntry(status, context, mutableStateOf(listOf(entry)), entry)
        // The status is set through the main looper, which is idled on each poll.
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); status.value.startsWith("Envoi impossible : Copie temporaire du PDF impossible") }
        // The failed attempt is counted even though nothing reached the server.
        assertEquals(1, pendingEntries(context).single().attempts)
    }

    @Test
    fun refusedPdfNeedsAttentionAndIsNotRetriedAutomatically() {
        // Before activation, a failed upload is not marked retryable.
        assertFalse(uploadPdfToServerDetailed(context, pdf("a.pdf"), BilanData()).retryable)
        assertTrue(activateTablet(context, server.code).success)
        // An /Encrypt entry in the trailer marks the PDF as encrypted.
        val encrypted = pdf("chiffre.pdf", "%PDF-1.7\ntrailer << /Encrypt 5 0 R >>\n%%EOF\n")
        assertTrue(queuePendingPdf(context, encrypted, "bureau", BilanData(), null).queued)
        retryPendingQueueSilently(context)
        val entry = pendingEntries(context).single()
        assertTrue(entry.requiresAttention)
        assertEquals(1, entry.attempts)
        assertTrue(entry.lastError, entry.lastError.startsWith("Le PDF est chiffré ou protégé par un mot de passe. Référence technique : "))
        // An entry needing attention is skipped by the background retry, so its attempt count
        // stays at 1.
        retryPendingQueueSilently(context)
        assertEquals(1, pendingEntries(context).single().attempts)
    }

    @Test
    fun updateIsOfferedFromTheManifestAndDownloadedOnlyFromATrustedUrl() {
        // An APK one version above the running build, placed in the stub's updates directory.
        val apk = File(server.dir, "updates/jaldeza-${BuildConfig.VERSION_CODE + 1}.apk").apply { parentFile!!.mkdirs(); writeText("apk") }
        val update = fetchAvailableAppUpdate()!!
        assertEquals(BuildConfig.VERSION_CODE + 1L, update.versionCode)
        assertEquals("apk", downloadAppUpdate(context, update)!!.readText())
        // A URL outside /updates/ is refused.
        assertNull(downloadAppUpdate(context, update.copy(apkUrl = update.apkUrl.replace("/updates/", "/api/"))))
        // A hash that does not match the file is refused.
        assertNull(downloadAppUpdate(context, update.copy(sha256 = "0".repeat(64))))
        apk.delete()
        // Without the APK, no update is offered.
        assertNull(fetchAvailableAppUpdate())
    }

    companion object {
        /**
         * One server for the whole class, started once and closed once.
         */
        private val server = JaldeZaServerStandIn()

        @BeforeClass @JvmStatic
        fun startServer() = server.start()

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }
}

/**
 * Returns a count instead of asserting, so it can be polled inside waitUntil.
 */
private fun androidx.compose.ui.test.junit4.ComposeContentTestRule.onAllNodesWithTextCount(text: String): Int =
    onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
