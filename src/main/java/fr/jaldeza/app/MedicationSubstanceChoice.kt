/*
 * Groups the catalog candidates for one substance name at one entry index.
 */
package fr.jaldeza.app

data class MedicationSubstanceChoice(
    val entryIndex: Int,
    val name: String,
    val candidates: List<CatalogMedication>
) {
    val key: String get() = "$entryIndex:${normalizeSubstanceName(name)}"
}
