/*
 * Checks that the intro animation is packaged as a raw resource reachable through its generated R
 * id, by reading its type name and its first six bytes, which must be the GIF89a signature.
 */
package fr.jaldeza.app

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuildSmokeTest {
    @Test
    fun introAnimationIsReadFromTheResourceApkByItsRId() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("raw", context.resources.getResourceTypeName(R.raw.jaldeza_intro))
        val head = context.resources.openRawResource(R.raw.jaldeza_intro).use { it.readNBytes(6) }
        assertArrayEquals("GIF89a".toByteArray(), head)
    }
}
