package fr.jaldeza.app

data class MedicationIndicationInfo(
    val text: String,
    val updated: String,
    val sourceUrl: String,
    val consulted: String,
) {
    // First line of the text, shortened to a word boundary when it is too long.
    val summary: String
        get() = text.lineSequence().first().let { line ->
            if (line.length > 160) line.take(157).substringBeforeLast(' ') + "…" else line
        }
}
