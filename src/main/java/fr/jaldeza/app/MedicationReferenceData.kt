/*
 * Holds the catalog, its substance aliases and the byHead catalog lookup.
 */
package fr.jaldeza.app

internal data class MedicationReferenceData(
    val catalog: List<CatalogMedication>,
    val aliases: List<MedicationSubstanceAlias>,
    val byHead: Map<String, List<CatalogMedication>>,
)
