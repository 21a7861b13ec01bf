/*
 * Registers itself for lifecycle callbacks so it can track which activity is resumed and, at most
 * once per process, show the intro over the first freshly created MainActivity. The decision is
 * deferred with decor.post, so it can check whether that activity was actually resumed. When the
 * intro is shown, the overlay, its owning activity and the pending removal Runnable are kept in
 * fields. removeBrand clears all three whenever the timer fires, the view is tapped, or the owner
 * pauses or is destroyed.
 */
package fr.jaldeza.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Movie
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager

/**
 * Affiche l'intro animée par-dessus la première MainActivity, puis la retire
 * après un délai fixe ou au toucher. Elle n'est pas affichée quand les
 * animations sont désactivées ou que l'exploration tactile est active.
 */
class AmbuBrandApplication : Application(), Application.ActivityLifecycleCallbacks {
    private var resumedActivity: Activity? = null
    private var owner: Activity? = null
    private var overlay: View? = null
    private var removal: Runnable? = null
    /**
     * Set before the deferred check, so no later MainActivity gets the intro even if this one was
     * skipped.
     */
    private var shown = false

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A non-null saved state means a recreated activity, for example after rotation, so the
        // intro is not replayed.
        if (shown || savedInstanceState != null || activity !is MainActivity) return
        shown = true
        val decor = activity.window.decorView as? ViewGroup ?: return
        // Runs after the current launch steps, so resumedActivity shows whether this activity
        // reached the resumed state.
        decor.post {
            val accessibility = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            // A scale of 0 means system animations are off; 1f is used when the setting is absent.
            val animationScale = Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
            val shouldShow = resumedActivity === activity &&
                !activity.isFinishing &&
                !activity.isDestroyed &&
                uiAnimationsEnabled &&
                animationScale != 0f &&
                !accessibility.isTouchExplorationEnabled
            if (shouldShow) {
                // If decodeStream returns null, nothing is shown and shown stays true, so there is
                // no retry.
                val movie = resources.openRawResource(R.raw.jaldeza_intro).use(Movie::decodeStream)
                if (movie != null) {
                    val intro = BrandIntroView(activity, movie)
                    intro.contentDescription = "JaldeZa. Touchez pour passer l’animation."
                    intro.setOnClickListener { removeBrand() }
                    owner = activity
                    overlay = intro
                    decor.addView(intro, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    removal = Runnable { removeBrand() }
                    // Kept in a field so removeBrand can cancel it when the intro is dismissed
                    // before 1800 ms.
                    intro.postDelayed(removal, 1800L)
                }
            }
        }
    }

    private fun removeBrand() {
        val view = overlay ?: return
        // Unposts the timer so a tap or pause does not leave the delayed callback queued on the
        // view.
        removal?.let(view::removeCallbacks)
        (view.parent as? ViewGroup)?.removeView(view)
        overlay = null
        owner = null
        removal = null
    }

    override fun onActivityResumed(activity: Activity) { resumedActivity = activity }
    /**
     * Pausing the owner removes the intro at once, so it is gone when the user comes back.
     */
    override fun onActivityPaused(activity: Activity) { if (resumedActivity === activity) resumedActivity = null; if (owner === activity) removeBrand() }
    override fun onActivityDestroyed(activity: Activity) { if (owner === activity) removeBrand() }
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit
}
