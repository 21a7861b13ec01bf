package fr.jaldeza.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import org.json.JSONArray
import org.json.JSONObject

/** Extra of the watch's result: the accepted mission (JSON of the page script), for the current report. */
internal const val RASSUR_MISSION_EXTRA = "fr.jaldeza.app.RASSUR_MISSION"

/** The visible SAMU watch (pilot mode): the RASSUR page under the controller's status; its login serves the automatic reception too (same cookies). */
@SuppressLint("SetJavaScriptEnabled")
class RassurWatchActivity : Activity() {
    private lateinit var webView: WebView
    private lateinit var controller: RassurWatchController
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            webView.evaluateJavascript(rassurAutomaticPageScript(controller.exactVehicle, controller.selectedNumber), controller::snapshot)
            handler.postDelayed(this, 1500L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this).apply { settings.javaScriptEnabled = true; settings.domStorageEnabled = true; webViewClient = WebViewClient() }
        controller = RassurWatchController(this, loadActiveAmbuService(this)?.vehicule?.libelle.orEmpty(), { webView.loadUrl(RassurAutomaticReceiver.RASSUR_URL) }, ::performAction)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(controller.statusView)
            addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        webView.loadUrl(RassurAutomaticReceiver.RASSUR_URL)
        controller.configure()
    }

    // On the list the action opens the mission's page; on that page it gives the mission (Base64 JSON), handed to the report once accepted.
    private fun performAction() = webView.evaluateJavascript("(() => typeof window.__jaldezaRassurAction === 'function' ? window.__jaldezaRassurAction() : 'UNSUPPORTED')()") { raw ->
        val mission = runCatching { JSONObject(String(Base64.decode(JSONArray("[$raw]").optString(0), Base64.DEFAULT), Charsets.UTF_8)) }.getOrNull()
        if (mission != null && controller.accepts(mission)) {
            setResult(RESULT_OK, Intent().putExtra(RASSUR_MISSION_EXTRA, mission.toString()))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        controller.resume()
        handler.post(tick)
    }

    override fun onPause() {
        handler.removeCallbacks(tick)
        controller.pause()
        super.onPause()
    }

    override fun onDestroy() {
        controller.close()
        webView.destroy()
        super.onDestroy()
    }
}
