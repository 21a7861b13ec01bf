package fr.jaldeza.app

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuildSmokeTest {
    @Test
    fun writeFenceRefusesAStaleGenerationAfterAReplacement() {
        val fence = DraftWriteFence()
        val stale = fence.capture()
        assertTrue(fence.writeIfCurrent(stale) { true })
        assertTrue(fence.replace { true })
        var written = false
        assertFalse(fence.writeIfCurrent(stale) { written = true; true })
        assertFalse(written)
        assertTrue(fence.writeIfCurrent(fence.capture()) { true })
        // A failed replacement keeps every writer out until one succeeds.
        assertFalse(fence.replace { false })
        assertFalse(fence.writeIfCurrent(fence.capture()) { true })
        assertFalse(mayAutosaveDraft(awaitingDraftChoice = true, closed = false))
    }

    @Test
    fun introAnimationIsReadFromTheResourceApkByItsRId() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("raw", context.resources.getResourceTypeName(R.raw.jaldeza_intro))
        val head = context.resources.openRawResource(R.raw.jaldeza_intro).use { it.readNBytes(6) }
        assertArrayEquals("GIF89a".toByteArray(), head)
    }
}
