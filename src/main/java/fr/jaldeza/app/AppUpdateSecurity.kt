/*
 * Accepts an update download URL only if it is HTTPS on the manifest's host and port, has no user
 * info, query or fragment, and its path is /updates/<name>.apk; any parse error gives false.
 */
package fr.jaldeza.app

import java.net.URI

internal fun isTrustedAppUpdateUrl(candidate: String, manifestUrl: String): Boolean = runCatching {
    val uri = URI(candidate)
    val manifest = URI(manifestUrl)
    val port = if (uri.port == -1) 443 else uri.port
    val manifestPort = if (manifest.port == -1) 443 else manifest.port
    uri.scheme == "https" &&
        manifest.scheme == "https" &&
        uri.host != null &&
        uri.host.equals(manifest.host, ignoreCase = true) &&
        port == manifestPort &&
        uri.rawUserInfo == null &&
        uri.fragment == null &&
        uri.rawQuery == null &&
        Regex("""/updates/[A-Za-z0-9._-]+\.apk""").matches(uri.rawPath)
}.getOrDefault(false)
