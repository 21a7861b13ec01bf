/*
 * Builds a Google Maps driving-directions URL from a free-text destination and opens it with an
 * ACTION_VIEW intent. It shows a toast instead when the address is blank or no app handles the
 * intent.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

fun externalNavigationUrl(destination: String): String? {
    // Runs of whitespace collapse to one space, so "  12  rue X " is encoded as "12+rue+X".
    val clean = destination.trim().replace(Regex("\\s+"), " ")
    if (clean.isBlank()) return null
    val encoded = URLEncoder.encode(clean, StandardCharsets.UTF_8.name())
    return "https://www.google.com/maps/dir/?api=1&destination=$encoded&travelmode=driving"
}

fun openExternalNavigation(context: Context, destination: String) {
    val url = externalNavigationUrl(destination)
    if (url == null) {
        Toast.makeText(context, "Renseignez d’abord une adresse.", Toast.LENGTH_SHORT).show()
        return
    }
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
    try {
        context.startActivity(intent)
    } catch (_: Throwable) {
        Toast.makeText(context, "Aucune application de navigation disponible.", Toast.LENGTH_LONG).show()
    }
}
