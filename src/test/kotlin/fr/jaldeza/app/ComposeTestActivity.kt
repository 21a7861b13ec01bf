package fr.jaldeza.app

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/** Registers the test manifest's ComponentActivity, which the resource apk's manifest lacks, before the compose rule starts it. */
fun withComposeTestActivity(compose: TestRule): RuleChain = RuleChain.outerRule { base, _ ->
    object : Statement() {
        override fun evaluate() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            // This runs before base.evaluate(), so the activity is registered before the compose
            // rule launches it.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            // Leaving an entry that is already present alone makes a repeated run harmless.
            base.evaluate()
        }
    }
}.around(compose)
