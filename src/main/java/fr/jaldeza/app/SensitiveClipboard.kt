/*
 * Puts text on the system clipboard tagged in its description extras as sensitive, owned by this
 * app's package and due to expire one TTL later. The same TTL is then used to post a delayed check
 * on the main thread, which clears the clipboard only if the current clip still carries this app's
 * sensitive tag and its expiry has passed, as judged by ownedSensitiveClipExpired. Any failure is
 * swallowed: the copy reports false and the cleanup does nothing.
 */
package fr.jaldeza.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle

private const val CLIP_SENSITIVE = "android.content.extra.IS_SENSITIVE"
private const val CLIP_OWNER = "fr.jaldeza.clipboard.owner"
private const val CLIP_EXPIRES = "fr.jaldeza.clipboard.expires"

fun copySensitiveTextToClipboard(context: Context, label: String, text: String): Boolean {
    return try {
        val appContext = context.applicationContext
        val manager = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text).apply {
            description.extras = PersistableBundle().apply {
                putBoolean(CLIP_SENSITIVE, true)
                putString(CLIP_OWNER, appContext.packageName)
                // Expiry is the wall-clock copy time plus SENSITIVE_CLIP_TTL_MS, e.g. copied at 1
                // 000 ms, it expires at 61 000 ms.
                putLong(CLIP_EXPIRES, System.currentTimeMillis() + SENSITIVE_CLIP_TTL_MS)
            }
        }
        manager.setPrimaryClip(clip)
        // If the user has copied something else by the time this runs, that clip lacks these
        // extras and is left alone.
        Handler(Looper.getMainLooper()).postDelayed(
            { clearExpiredSensitiveClipboard(appContext) },
            SENSITIVE_CLIP_TTL_MS
        )
        true
    } catch (_: Throwable) {
        false
    }
}

fun clearExpiredSensitiveClipboard(context: Context) {
    try {
        val appContext = context.applicationContext
        val manager = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A clip with no description or no extras cannot be one of ours, so nothing is cleared.
        val extras = manager.primaryClipDescription?.extras ?: return
        if (!extras.getBoolean(CLIP_SENSITIVE, false)) return
        if (!ownedSensitiveClipExpired(
                owner = extras.getString(CLIP_OWNER),
                expectedOwner = appContext.packageName,
                expiresAt = extras.getLong(CLIP_EXPIRES, 0L),
                now = System.currentTimeMillis()
            )
        ) return
        // clearPrimaryClip exists only from API 28, so older devices overwrite the clip with empty
        // plain text instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) manager.clearPrimaryClip()
        else manager.setPrimaryClip(ClipData.newPlainText("", ""))
    } catch (_: Throwable) {
        // Clipboard cleanup failures are ignored.
    }
}
