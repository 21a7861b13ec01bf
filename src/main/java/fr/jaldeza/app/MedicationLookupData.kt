/*
 * Result of prepareMedicationLookup: substance choices, catalog matches, URL pairs and unknown
 * entries.
 */
package fr.jaldeza.app

internal data class MedicationLookupData(
    val choices: List<MedicationSubstanceChoice>,
    val catalogMatches: List<CatalogMedication>,
    val knownUrls: List<Pair<String, String>>,
    val unknownEntries: List<String>,
)
