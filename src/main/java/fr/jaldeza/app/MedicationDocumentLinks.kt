/*
 * Decides which medication document links may be opened and pulls a European product-information
 * PDF link out of a fetched page. A URL is accepted when indicationSource allows it or it matches
 * the EMA product-information pattern within 1024 characters. medicationEuropeanDocumentUrl
 * removes comments and script or style blocks first, so anchors inside them are ignored.
 */
package fr.jaldeza.app

import java.util.concurrent.CancellationException

private val europeanRcpUrl =
    Regex("""https://www\.ema\.europa\.eu/(?:fr|en)/documents/product-information/[a-z0-9][a-z0-9-]*-epar-product-information_fr\.pdf""")
private val documentAnchor = Regex("<a\\b([^>]*)>([\\s\\S]*?)</a\\s*>", RegexOption.IGNORE_CASE)

fun isEuropeanMedicationDocumentUrl(url: String): Boolean =
    url.length <= 1024 && europeanRcpUrl.matches(url)

fun canOpenMedicationDocument(url: String): Boolean =
    indicationSource(url) || isEuropeanMedicationDocumentUrl(url)

/**
 * Opens only document links accepted by [canOpenMedicationDocument]. A failure of the opener
 * yields false instead of propagating; cancellation is rethrown.
 */
fun openMedicationDocument(url: String, openUri: (String) -> Unit): Boolean {
    if (!canOpenMedicationDocument(url)) return false
    return try {
        openUri(url)
        true
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        false
    }
}

/**
 * The quotes must be the same type, and the function gives null when the attribute is missing or
 * appears more than once.
 */
private fun anchorAttribute(attributes: String, name: String): String? = Regex(
    "\\b${Regex.escape(name)}\\s*=\\s*([\"'])(.*?)\\1",
    RegexOption.IGNORE_CASE,
).findAll(attributes).map { it.groupValues[2] }.toList().singleOrNull()

fun medicationEuropeanDocumentUrl(html: String, sourceUrl: String): String? {
    // The page must come from a source accepted by indicationSource and hold between 1 and
    // 2,000,000 characters.
    if (!indicationSource(sourceUrl) || html.length !in 1..2_000_000) return null
    val safeHtml = html
        .replace(Regex("<!--[\\s\\S]*?-->"), " ")
        .replace(Regex("<(script|style)\\b[^>]*>[\\s\\S]*?</\\1\\s*>", RegexOption.IGNORE_CASE), " ")
    return documentAnchor.findAll(safeHtml)
        .mapNotNull { anchor ->
            val attributes = anchor.groupValues[1]
            val label = anchor.groupValues[2]
                .replace(Regex("<[^>]*>"), " ")
                .replace(Regex("\\s+"), " ").trim()
            // Either the expected class or the exact label text is enough to consider the anchor.
            if (anchorAttribute(attributes, "class") != "lien_indication_thera" &&
                !label.equals("Vers le RCP et la notice", ignoreCase = true)
            ) return@mapNotNull null
            // After duplicates are removed, a result is returned only if exactly one distinct
            // accepted link remains. Two different links give null.
            anchorAttribute(attributes, "href")?.takeIf(::isEuropeanMedicationDocumentUrl)
        }
        .toSet()
        .singleOrNull()
}
