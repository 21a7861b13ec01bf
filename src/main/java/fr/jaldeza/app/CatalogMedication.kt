/*
 * Pairs a cis code with a name; both derived values are recomputed on each read.
 */
package fr.jaldeza.app

data class CatalogMedication(
    val cis: String,
    val name: String
) {
    val sourceUrl: String
        get() = "https://base-donnees-publique.medicaments.gouv.fr/medicament/$cis/extrait"
    /**
     * Text before the first comma; a name without a comma comes back whole.
     */
    val shortName: String
        get() = name.substringBefore(',')
}
