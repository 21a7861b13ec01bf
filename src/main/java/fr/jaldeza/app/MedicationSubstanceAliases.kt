/*
 * Parses a tab-separated substance list into aliases and finds them in free-text medication
 * entries. Each choice carries the index of its entry, which the fallback text and the final
 * selection reuse after the same split.
 */
package fr.jaldeza.app

import java.io.Reader
import java.text.Normalizer
import java.util.Locale

const val MEDICATION_ALIAS_ASSET = "bdpm_substances_2026-08-31.tsv"

/**
 * Strips accents after NFD decomposition and turns every other non-alphanumeric run into a space,
 * e.g. "Acide Acétylsalicylique" becomes "acide acetylsalicylique".
 */
internal fun normalizeSubstanceName(value: String): String = Normalizer.normalize(value, Normalizer.Form.NFD)
    .replace("\\p{M}+".toRegex(), "")
    .lowercase(Locale.FRANCE)
    .replace("[^a-z0-9]+".toRegex(), " ")
    .trim()

/**
 * Matches the normalized name only as a whole word, so "fer" does not match inside "ferreux".
 */
private fun substancePattern(name: String): Regex = Regex("(?<![a-z0-9])${Regex.escape(normalizeSubstanceName(name))}(?![a-z0-9])")

fun readMedicationSubstanceAliases(reader: Reader): List<MedicationSubstanceAlias> = reader.buffered().useLines { lines ->
    lines.mapNotNull { line ->
        val parts = line.split('\t')
        if (parts.size != 2) return@mapNotNull null
        val name = parts[0].trim()
        val cis = parts[1].trim().split(',')
        // Rejects the whole line if any of its CIS codes is not exactly eight digits.
        if (normalizeSubstanceName(name).length !in 4..120 || cis.isEmpty() || cis.any { !it.matches(Regex("[0-9]{8}")) }) {
            null
        } else {
            MedicationSubstanceAlias(name, cis.distinct())
        }
    }.toList()
        .groupBy { normalizeSubstanceName(it.name) }
        .map { (_, aliases) -> MedicationSubstanceAlias(aliases.first().name, aliases.flatMap { it.cis }.distinct()) }
}

/**
 * Splits on semicolons, newlines, plus signs, " et " and commas not followed by a digit, so "0,5
 * mg" stays whole; empty entries keep their index.
 */
fun medicationSubstanceEntries(text: String): List<String> = text
    .split(Regex("[;\\n+]|,(?!\\d)|\\s+et\\s+", RegexOption.IGNORE_CASE))
    .map { it.trim() }

fun findMedicationSubstanceChoices(
    text: String,
    aliases: List<MedicationSubstanceAlias>,
    catalog: List<CatalogMedication>,
): List<MedicationSubstanceChoice> {
    val byCis = catalog.associateBy { it.cis }
    return medicationSubstanceEntries(text).flatMapIndexed { index, entry ->
        val normalizedEntry = normalizeSubstanceName(entry)
        aliases.mapNotNull { alias ->
            val match = substancePattern(alias.name).find(normalizedEntry) ?: return@mapNotNull null
            // An alias is offered only when every one of its CIS codes exists in the catalog.
            if (alias.cis.isEmpty() || !alias.cis.all(byCis::containsKey)) return@mapNotNull null
            match.range.first to MedicationSubstanceChoice(index, alias.name, alias.cis.mapNotNull(byCis::get))
        }.sortedBy { it.first }.map { it.second }
    }
}

fun medicationSubstanceFallbackText(text: String, choices: List<MedicationSubstanceChoice>): String = medicationSubstanceEntries(text)
    .mapIndexed { index, entry ->
        var fallback = normalizeSubstanceName(entry)
        // Indexes line up because both functions split the text with medicationSubstanceEntries.
        choices.filter { it.entryIndex == index }.forEach { choice ->
            fallback = substancePattern(choice.name).replace(fallback, " ")
        }
        fallback.trim()
    }
    .joinToString(" ; ")

fun selectedMedicationSubstances(
    choices: List<MedicationSubstanceChoice>,
    selections: Map<String, String>,
): List<CatalogMedication> = choices
    .mapNotNull { choice -> choice.candidates.firstOrNull { it.cis == selections[choice.key] } }
    .distinctBy { it.cis }
