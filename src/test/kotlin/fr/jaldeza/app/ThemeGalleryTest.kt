/*
 * Checks the theme gallery in three ways: previewing a theme, applying it so that it is saved for
 * the next start, and an administrator lock that allows a preview but blocks apply. showGallery
 * hosts ThemeGalleryScreen in a lazily built activity. It passes the same preview and apply
 * closures the apparence route uses, and they share the applied and preview states that the test
 * holds. saveScreenshot copies the window into a bitmap and writes it as a PNG, which lets a run
 * keep the rendered gallery. Because the applied theme is process-wide, every test ends by
 * restoring the first theme with reduced motion.
 */
package fr.jaldeza.app

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Saves what the activity's window shows (PixelCopy, then the main looper is idled), and gives it. */
fun saveScreenshot(activity: Activity, path: String): Bitmap {
    // The bitmap matches the decor view's size; PixelCopy posts its result on the main looper, so
    // idling it runs the callback, and if no result arrived, result stays -1 and the assert fails
    // before anything is written.
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    var result = -1
    PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(PixelCopy.SUCCESS, result)
    File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return bitmap
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1100dp-h900dp-mdpi")
class ThemeGalleryTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    // The applied theme is process-wide: give the next test class the start state back (first theme, animations off).
    @After
    fun restoreStartTheme() = activateAmbuTheme(AmbuThemeConfig(reducedMotion = true))

    // The test manifest's ComponentActivity is not in the resource apk that Robolectric reads: built directly.
    private val activity by lazy { Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }

    /**
     * A preferences file of its own that both closures and loadAmbuThemeConfig write and read, so
     * apply can be checked by reading it back.
     */
    private val prefs: SharedPreferences = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("theme-gallery-test", Context.MODE_PRIVATE)

    private fun showGallery(applied: MutableState<AmbuThemeConfig>, preview: MutableState<AmbuThemeConfig?>) {
        // The same closures the "apparence" route gives the gallery.
        val onPreview = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x5x1(applied, preview)
        val onApply = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x6(prefs, applied, preview)
        activity.setContent {
            MaterialTheme(colorScheme = ambuThemeDefinition(applied.value.themeId).colorScheme()) {
                // The screen gets applied's config and only the preview's theme id, so each click
                // recomposes it from the two states.
                ThemeGalleryScreen(applied.value, preview.value?.themeId, onPreview, onApply, {}, currentComposer, 0)
            }
        }
    }

    @Test
    fun choosingAThemePreviewsItAndApplyingSavesItForTheNextStart() {
        // The asserts below expect the config loaded from this file to be jaldeza-3.
        val applied = mutableStateOf(loadAmbuThemeConfig(prefs))
        val preview = mutableStateOf<AmbuThemeConfig?>(null)
        showGallery(applied, preview)
        compose.waitForIdle()
        // Written under target before any click, so it shows the gallery as first drawn.
        saveScreenshot(activity, "target/theme-gallery.png")

        // Index 4 is the fifth card, urgence-nuit; scrolling first brings it into view so the
        // click lands. Previewing sets preview only and leaves applied as it was.
        compose.onAllNodesWithText("APERÇU")[4].performScrollTo().performClick()
        assertEquals("urgence-nuit", preview.value?.themeId)
        assertEquals("jaldeza-3", applied.value.themeId)
        compose.onNodeWithText("APERÇU ACTIF").assertExists()

        // Applying the same card clears the preview, sets applied and saves it to prefs, which the
        // next lines read back.
        compose.onAllNodesWithText("APPLIQUER")[4].performScrollTo().performClick()
        assertNull(preview.value)
        assertEquals("urgence-nuit", applied.value.themeId)
        // A new start reads the saved configuration back and activates it.
        activateAmbuTheme(loadAmbuThemeConfig(prefs))
        assertEquals("urgence-nuit", uiThemeId)
    }

    @Test
    fun aThemeLockedByTheAdministratorCanBePreviewedButNotApplied() {
        val locked = AmbuThemeConfig(themeId = "ambulance-100", lockedByAdmin = true)
        saveAmbuThemeConfig(prefs, locked)
        val applied = mutableStateOf(locked)
        val preview = mutableStateOf<AmbuThemeConfig?>(null)
        showGallery(applied, preview)
        compose.onNodeWithText("Thème imposé", substring = true).assertExists()
        // With lockedByAdmin saved, the first card's APPLIQUER is disabled while its APERÇU stays
        // enabled and previews jaldeza-3.
        compose.onAllNodesWithText("APPLIQUER")[0].assertIsNotEnabled()
        compose.onAllNodesWithText("APERÇU")[0].performScrollTo().assertIsEnabled().performClick()
        assertEquals("jaldeza-3", preview.value?.themeId)

        // Even when asked directly, the route's apply action leaves the saved theme alone.
        MainActivityAmbuBilanAppClosure21x1x10x1x1x1x6(prefs, applied, preview)(preview.value!!)
        assertEquals("ambulance-100", loadAmbuThemeConfig(prefs).themeId)
        assertTrue(loadAmbuThemeConfig(prefs).lockedByAdmin)
        assertEquals("jaldeza-3", preview.value?.themeId)
    }
}
