package fr.jaldeza.app

/**
 * Découpe un texte en lignes ne dépassant pas la largeur donnée.
 *
 * La largeur maximale et la mesure restent fournies par l'appelant : l'algorithme
 * ne dépend donc ni d'Android ni de la taille de police du document.
 */
internal fun wrapPdfText(
    text: String,
    width: Float,
    measure: (String) -> Float
): List<String> {
    require(width > 0f && !width.isInfinite() && !width.isNaN())
    val lines = mutableListOf<String>()
    val value = text.trim().ifBlank { "-" }

    value.replace("\r\n", "\n").split('\n').forEach { paragraph ->
        val words = paragraph.trim().split(Regex("\\s+")).filter(String::isNotEmpty)
        var line = ""

        words.forEach { word ->
            val candidate = if (line.isEmpty()) word else "$line $word"
            if (measure(candidate) <= width) {
                line = candidate
            } else {
                if (line.isNotEmpty()) lines += line
                line = ""
                // Le mot est replacé point de code par point de code, en coupant dès que la largeur est atteinte.
                var index = 0
                while (index < word.length) {
                    val codePointLength = Character.charCount(word.codePointAt(index))
                    val codePoint = word.substring(index, index + codePointLength)
                    val candidateSegment = "$line$codePoint"
                    if (line.isEmpty() || measure(candidateSegment) <= width) {
                        line = candidateSegment
                    } else {
                        lines += line
                        line = codePoint
                    }
                    index += codePointLength
                }
            }
        }
        lines += line
    }
    return lines
}
