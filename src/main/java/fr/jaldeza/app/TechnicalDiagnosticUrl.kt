/*
 * Turns an https server URL into host and port plus /healthz. Returns null when the URL is not
 * https, has no host, has user info or cannot be parsed.
 */
package fr.jaldeza.app

import java.net.URI

internal fun technicalHealthUrl(rawServerUrl: String): String? = runCatching {
    val uri = URI(rawServerUrl.trim())
    require(uri.scheme.equals("https", ignoreCase = true) && !uri.host.isNullOrBlank())
    require(uri.userInfo == null)
    URI("https", null, uri.host, uri.port, "/healthz", null, null).toASCIIString()
}.getOrNull()
