/*
 * Sets the status and navigation bar icon appearance to match the dark flag. It finds the hosting
 * Activity by unwrapping the Context.
 */
package fr.jaldeza.app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

@Composable
internal fun ApplyTabletSystemBars(dark: Boolean) {
    val context = LocalContext.current
    val activity = context.tabletActivity() ?: return
    val view = LocalView.current
    if (view.isInEditMode) return

    // Runs after each successful composition; the light appearance is set only when dark is false.
    SideEffect {
        val controller = WindowCompat.getInsetsController(activity.window, view)
        controller.isAppearanceLightStatusBars = !dark
        controller.isAppearanceLightNavigationBars = !dark
    }
}

/**
 * Walks baseContext links and stops on a self-reference. A null result means no bars are changed.
 */
private fun Context.tabletActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.takeIf { it !== this }?.tabletActivity()
    else -> null
}
