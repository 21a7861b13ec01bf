/*
 * Cuts one section out of a page's HTML, reads its update date, and tells whether a URL has one of
 * two accepted shapes on the medicines database host.
 */
package fr.jaldeza.app

// Extracts the "4.1. Indications thérapeutiques" section, up to the posology anchor.
fun indicationHtml(html: String): String? {
    // The anchor pattern is tried first, then the heading text ignoring case; if neither is found
    // the result is null.
    val start = Regex(
        "<a\\b[^>]*(?:id|name)=[\"']RcpIndicTherap[\"'][^>]*>.*?</a>\\s*</p>",
        RegexOption.DOT_MATCHES_ALL,
    ).find(html)
        ?: Regex(
            "<p\\b[^>]*>\\s*4\\.1\\.\\s*Indications th[eé]rapeutiques\\s*</p>",
            RegexOption.IGNORE_CASE,
        ).find(html)
        ?: return null
    // Searched only after the start match.
    val end = Regex(
        "<p\\b[^>]*>\\s*<a\\b[^>]*(?:id|name)=[\"']RcpPosoAdmin[\"']",
    ).find(html, start.range.last + 1) ?: return null
    val section = html.substring(start.range.last + 1, end.range.first)
    // An empty section or one over 50,000 characters yields null.
    return section.takeIf { it.length in 1..50_000 }
}

fun indicationUpdated(html: String): String? =
    Regex("Mis à jour le\\s*:\\s*(\\d{2}/\\d{2}/\\d{4})").find(html)?.groupValues?.get(1)

/**
 * The whole URL must match, so any query string or trailing slash fails.
 */
fun indicationSource(url: String): Boolean =
    Regex(
        "https://(?:m\\.)?base-donnees-publique\\.medicaments\\.gouv\\.fr/(?:rcp-[0-9]+-[0-9]+|medicament/[0-9]+/extrait)",
    ).matches(url)
