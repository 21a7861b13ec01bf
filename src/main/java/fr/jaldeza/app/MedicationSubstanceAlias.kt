/*
 * Pairs one substance name with the catalog CIS codes it resolves to.
 */
package fr.jaldeza.app

data class MedicationSubstanceAlias(
    val name: String,
    val cis: List<String>,
)
