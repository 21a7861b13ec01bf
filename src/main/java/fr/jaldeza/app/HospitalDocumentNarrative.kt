/*
 * Turns raw hospital document text into MedicalLogicalLine entries, one per logical line or per
 * medication. hospitalDocumentLines walks the lines in order and folds the text before any
 * matching. A habitual-treatment paragraph may run over several lines; it gives a "Traitements"
 * header entry and then one entry per medication, each keeping the whole paragraph as its source.
 * splitHospitalMedicationList finds alias hits in the folded text and cuts the original text at
 * those same offsets.
 */
package fr.jaldeza.app

import java.text.Normalizer
import java.util.Locale

/**
 * Lowercases with the French locale, decomposes to NFD and strips combining marks, so "Élevé"
 * becomes "eleve".
 */
private fun hospitalFold(value: String): String =
    Normalizer.normalize(value.lowercase(Locale.FRANCE), Normalizer.Form.NFD)
        .replace("\\p{M}+".toRegex(), "")

/** Splits a hospital document into logical lines, expanding habitual-treatment paragraphs into one line per medication. */
fun hospitalDocumentLines(raw: String): List<MedicalLogicalLine> {
    val source = raw.replace("\r", "").lines(); val out = mutableListOf<MedicalLogicalLine>()
    val start = Regex("^(?:le |son |ses )?traitements? habituels? (?:comporte(?:nt)?|comprend|associe)(?: notamment)?\\s*[: ]*", RegexOption.IGNORE_CASE)
    var i = 0
    while (i < source.size) {
        val exact = source[i++].trim()
        var current = exact
        if (current.isBlank()) continue
        if (start.containsMatchIn(hospitalFold(current))) {
            // Joins the following lines until the text ends with a period or a stop line appears:
            // blank, bullet, dash, colon, administrative line or a new-sentence opener.
            while (!current.trimEnd().endsWith(".") && i < source.size) {
                val next = source[i].trim()
                if (next.isBlank() || next.startsWith("•") || next.startsWith("-") || next.contains(':') || isMedicalDocumentAdministrativeLine(next) || Regex("^(?:la patiente|le patient|ses antecedents|apres |je |allergie)\\b").containsMatchIn(hospitalFold(next))) break
                current += "\n$next"; i += 1
            }
            val folded = hospitalFold(current)
            // The offset found in the folded text is used on current, which relies on folding
            // keeping every character at its position.
            val match = start.find(folded)!!
            val after = current.substring(match.range.last + 1).trim()
            out += MedicalLogicalLine("Traitements", current)
            splitHospitalMedicationList(after).forEach { out += MedicalLogicalLine(it, current) }
            continue
        }
        // Lines that mention an allergy, or that have no dose such as "500 mg", are kept whole;
        // all others go to the splitter.
        if (hospitalFold(current).contains("\\ballerg(?:ie|ique)".toRegex()) || !hospitalFold(current).contains("\\b[0-9]+\\s*(?:mg|g|ml|ui)\\b".toRegex())) out += MedicalLogicalLine(current, exact)
        else splitHospitalMedicationList(current).forEach { out += MedicalLogicalLine(it, exact) }
    }
    return out
}

/** Splits a medication enumeration into one entry per recognised medication when at least two distinct ones are found. */
fun splitHospitalMedicationList(text: String): List<String> {
    data class Hit(val start: Int, val end: Int, val name: String)
    // A zero between letters is read as "o", so "d0liprane" still matches.
    val folded = hospitalFold(text).replace("(?<=[a-z])0(?=[a-z])".toRegex(), "o")
    // Earliest match first, longest first on ties; overlapping matches are dropped.
    val hits = prescriptionMedicationAliases.entries.flatMap { (name, aliases) ->
        aliases.flatMap { alias -> "(?<![a-z0-9])${hospitalFold(alias).split(" ").joinToString("\\s+") { Regex.escape(it) }}(?![a-z0-9])".toRegex().findAll(folded).map { Hit(it.range.first, it.range.last + 1, name) }.toList() }
    }.sortedWith(compareBy<Hit> { it.start }.thenByDescending { it.end - it.start }).fold(mutableListOf<Hit>()) { acc, match -> if (acc.none { match.start < it.end && match.end > it.start }) acc += match; acc }
    // With fewer than two distinct medications the text comes back unchanged.
    if (hits.map { it.name }.distinct().size < 2) return listOf(text)
    val starts = mutableListOf(0)
    // Splits only between different medications whose gap holds a comma, a semicolon or "et".
    hits.zipWithNext().forEach { (a, b) -> if (a.name != b.name && folded.substring(a.end, b.start).contains("(?:[,;]|\\bet\\b)".toRegex())) starts += b.start }
    return starts.mapIndexed { index, start -> text.substring(start, starts.getOrNull(index + 1) ?: text.length).trim().trimEnd(',', ';', ' ').replace(Regex("\\s+et\\s*$", RegexOption.IGNORE_CASE), "").trim() }
}
