package fr.jaldeza.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import java.io.File
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController

/** Opens MainActivity as the launcher does, on [route] (intent extra) if one is given, and gives the local PIN (created at first start). */
internal fun startJaldeZa(compose: ComposeTestRule, route: String? = null, pin: String = "2580"): ActivityController<MainActivity> {
    val context = ApplicationProvider.getApplicationContext<Context>()
    // On the tablet, androidx.startup initialises WorkManager before MainActivity schedules its retries.
    if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().build())
    val intent = Intent(context, MainActivity::class.java)
    if (route != null) intent.putExtra(START_ROUTE_EXTRA, route)
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    compose.waitForIdle()
    println("=== Intro: ${introOver(controller.get())?.contentDescription ?: "none"} ===")
    compose.onNodeWithText("Code confidentiel").performTextInput(pin)
    compose.onNode(hasText("CRÉER LE CODE") or hasText("DÉVERROUILLER")).performClick()
    // The brand intro removes itself after 1.8 s.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    compose.waitForIdle()
    return controller
}

/** The brand intro over [activity]'s window (a view, not a Compose node), if it is shown. */
internal fun introOver(activity: MainActivity): View? = (activity.window.decorView as ViewGroup).children.firstOrNull { it is BrandIntroView }

/** Every text on screen (the app's window and its dialogs), in order. */
internal fun screenTexts(compose: ComposeTestRule): List<String> =
    compose.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true).fetchSemanticsNodes().flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() })
    }

/**
 * The README's start command: `mvn -B test -Dtest=AppStart [-Dstart.route=transport]` starts the app, prints the texts
 * of its screen and saves the screen as target/start/<route>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val route = System.getProperty("start.route")?.takeIf { it.isNotBlank() }
        val activity = startJaldeZa(compose, route).get()
        val texts = screenTexts(compose)
        println("=== JaldeZa (${route ?: "accueil"}) ===")
        texts.forEach(::println)
        println("=== Intro after 2 s: ${if (introOver(activity) == null) "removed" else "still shown"} ===")
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        var copied = -1
        PixelCopy.request(activity.window, bitmap, { copied = it }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        val png = File("target/start/${route ?: "accueil"}.png").apply { parentFile!!.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== PNG: ${png.absolutePath} (PixelCopy $copied) ===")
        assertTrue(copied == PixelCopy.SUCCESS && texts.isNotEmpty())
    }
}
