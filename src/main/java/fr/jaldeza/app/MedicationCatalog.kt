/*
 * Reads tab-separated catalog lines into medications, groups them by the first word of their
 * normalized name, and matches free-text treatment descriptions against that grouping. The text is
 * cut into entries, each entry is normalized, and its words of at least four characters that are
 * not listed filler words pick candidate buckets. One best-scoring candidate is kept per entry.
 * Callers matching many texts can build the index once with medicationCatalogIndex and pass it to
 * the map overload.
 */
package fr.jaldeza.app

import java.io.Reader
import java.text.Normalizer
import java.util.Locale

const val MEDICATION_CATALOG_DATE = "2026-08-31"

private val nonDrugTokens = setOf(
    "avec", "apres", "avant", "aucun", "autre", "cachet", "comprime", "depuis",
    "dose", "heures", "jours", "matin", "midi", "prise", "prend", "soir", "traitement", "traitements",
)
private val medicationEntrySeparator = Regex("[;\\n+]|,(?!\\d)|\\s+et\\s+", RegexOption.IGNORE_CASE)

fun readMedicationCatalog(reader: Reader): List<CatalogMedication> = reader.useLines { lines ->
    lines.mapNotNull { line ->
        val fields = line.split('\t', limit = 2)
        // A line is kept only if it has an eight-digit code, a tab and a non-blank name. With
        // limit 2, any later tabs stay inside the name.
        if (fields.size == 2 && "[0-9]{8}".toRegex().matches(fields[0]) && !fields[1].isBlank())
            CatalogMedication(cis = fields[0], name = fields[1])
        else null
    }.toList()
}

/**
 * Diacritics are split off by NFD and removed, so "Kardégic® 75 mg" becomes "kardegic 75 mg".
 */
private fun normalizeMedicationName(value: String): String = Normalizer
    .normalize(value, Normalizer.Form.NFD)
    .replace("\\p{M}+".toRegex(), "")
    .lowercase(Locale.FRANCE)
    .replace("[^a-z0-9]+".toRegex(), " ")
    .trim()

fun medicationCatalogIndex(catalog: List<CatalogMedication>): Map<String, List<CatalogMedication>> =
    catalog.groupBy { normalizeMedicationName(it.name).substringBefore(' ') }

fun findCatalogMedicines(text: String, catalog: List<CatalogMedication>): List<CatalogMedication> {
    return findCatalogMedicines(text, medicationCatalogIndex(catalog))
}

fun findCatalogMedicines(text: String, byHead: Map<String, List<CatalogMedication>>): List<CatalogMedication> {
    // A comma splits entries only when no digit follows it, so "1,5 mg" stays in one entry while
    // "Doliprane, Kardegic" gives two.
    val entries = text.split(medicationEntrySeparator).map(::normalizeMedicationName).filter(String::isNotBlank)
    return entries.mapNotNull { entry ->
        entry.split(' ').filter { it.length >= 4 && it !in nonDrugTokens }
            .toSet()
            .flatMap { byHead[it].orEmpty() }
            .distinctBy { it.cis }
            // Favours a full brand title match, then a matching dosage; penalises combinations whose second substance is absent.
            .maxByOrNull { medication ->
                val words = normalizeMedicationName(medication.shortName).split(' ')
                val first = words.firstOrNull().orEmpty()
                val title = words.takeWhile { it.firstOrNull()?.isDigit() != true }.joinToString(" ")
                // The 100 points apply only when the words before the dosage are more than the
                // first word and appear as whole words in the entry.
                val brand = if (title.length > first.length && Regex("(?:^| )${Regex.escape(title)}(?: |$)").containsMatchIn(entry)) 100 else 0
                val dosage = words.firstOrNull { it.firstOrNull()?.isDigit() == true }
                val dose = if (dosage != null && Regex("(?:^| )${Regex.escape(dosage)}(?: |$)").containsMatchIn(entry)) 10 else 0
                // A slash before any digit marks a combination. If the word after the slash is
                // shorter than four characters or missing from the entry, the candidate loses
                // 1000.
                val dciPenalty = medication.shortName.indexOfFirst(Char::isDigit).let { dosageStart ->
                    val slash = medication.shortName.indexOf('/').takeIf { it >= 0 && (dosageStart < 0 || it < dosageStart) }
                    if (slash == null) 0 else {
                        val secondInn = normalizeMedicationName(medication.shortName.substring(slash + 1)).substringBefore(' ')
                        if (secondInn.length >= 4 && Regex("(?:^| )${Regex.escape(secondInn)}(?: |$)").containsMatchIn(entry)) 0 else -1000
                    }
                }
                // For example, "doliprane 1000" scores 10 against "DOLIPRANE 1000 mg": the title
                // equals the first word and only the dosage matches. On a tie, maxByOrNull keeps
                // the earliest candidate.
                brand + dose + dciPenalty
            }
    }.distinctBy { it.cis }
}
