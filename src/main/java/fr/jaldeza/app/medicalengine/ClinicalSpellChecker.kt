/*
 * Proposes a corrected version of clinical French text. It collapses runs of spaces and tabs,
 * drops spaces before punctuation, and replaces known whole-word misspellings with their fixed
 * forms while keeping the casing of the text it replaces. review returns the original text, the
 * proposal and the pairs it applied. correctDuringTyping runs review only after a whitespace or
 * closing punctuation character has just been appended.
 */
package fr.jaldeza.app.medicalengine

import java.text.Normalizer
import java.util.Locale

object ClinicalSpellChecker {
    /**
     * review re-sorts these entries by key length, so the insertion order only decides ties
     * between keys of equal length; for example "frequence respiratoir" (21 characters) is applied
     * before "respiratoir" (11).
     */
    private val safeCorrections = linkedMapOf(
        "paleur" to "pâleur",
        "cephalee" to "céphalée",
        "dyspnee" to "dyspnée",
        "hemorragie" to "hémorragie",
        "hematome" to "hématome",
        "oedeme" to "œdème",
        "nausee" to "nausée",
        "desaturation" to "désaturation",
        "cyanosee" to "cyanosée",
        "meningite" to "méningite",
        "alteration" to "altération",
        "antecedent" to "antécédent",
        "medicament" to "médicament",
        "hypotention" to "hypotension",
        "hypertention" to "hypertension",
        "convultion" to "convulsion",
        "respiratoir" to "respiratoire",
        "abdomnial" to "abdominal",
        "desoriente" to "désorienté",
        "inconscientte" to "inconsciente",
        "conjonctive decoloree" to "conjonctive décolorée",
        "conjonctives decolorees" to "conjonctives décolorées",
        "frequence respiratoir" to "fréquence respiratoire",
        "douleur thoracique constrictiv" to "douleur thoracique constrictive"
    )

    fun review(text: String): SpellingReview {
        if (text.isBlank()) return SpellingReview(text, text, emptyList())
        // Newlines are left alone, so "a \t b" becomes "a b" but line breaks survive.
        var proposed = text.replace(Regex("[\\t ]{2,}"), " ")
        // Only spaces are removed here, so "toux ," becomes "toux,".
        proposed = proposed.replace(Regex("[ ]+([,.;:!?])"), "$1")
        val corrections = mutableListOf<Pair<String, String>>()

        // Longest entries first, so that a multi-word entry is not cut by one of its words.
        safeCorrections.entries.sortedByDescending { it.key.length }.forEach { (wrong, expected) ->
            // Whole-word, case-insensitive match: no letter or digit directly before or after
            val pattern = Regex("(?i)(?<![\\p{L}\\p{N}])${Regex.escape(wrong)}(?![\\p{L}\\p{N}])")
            // Testing first keeps corrections limited to entries that actually matched.
            if (pattern.containsMatchIn(proposed)) {
                proposed = pattern.replace(proposed) { match -> preserveCase(match.value, expected) }
                corrections += wrong to expected
            }
        }

        return SpellingReview(text, proposed, corrections.distinct())
    }

    fun correctDuringTyping(previous: String, updated: String): String {
        // Deleting text or editing in the middle makes this false, and the text is returned
        // unchanged.
        val justTyped = updated.length > previous.length && updated.startsWith(previous)
        val last = updated.lastOrNull() ?: return updated
        // For example, "dyspnee" followed by a typed space becomes "dyspnée ".
        if (!justTyped || (!last.isWhitespace() && last !in ".,;:!?)]}")) return updated
        return review(updated).proposed
    }

    // Keeps the original's casing: all caps, capitalised first letter, or as given
    private fun preserveCase(original: String, replacement: String): String = when {
        // "PALEUR" gives "PÂLEUR"; "Paleur" falls to the next case and gives "Pâleur"; "pALEUR"
        // gives "pâleur".
        original.all { it.isUpperCase() || !it.isLetter() } -> replacement.uppercase(Locale.ROOT)
        original.firstOrNull()?.isUpperCase() == true -> replacement.replaceFirstChar { it.uppercase(Locale.ROOT) }
        else -> replacement
    }

    /**
     * Strips combining marks after NFD decomposition, so "Céphalée" becomes "cephalee".
     */
    internal fun normalizedForComparison(value: String): String =
        Normalizer.normalize(value, Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .lowercase(Locale.ROOT)
}
