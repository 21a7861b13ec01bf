/*
 * Immutable record of one medication: identifiers, tag sets and a source URL.
 */
package fr.jaldeza.app

data class MedicationKnowledge(
    val id: String,
    val aliases: Set<String>,
    val family: String,
    val atc: String,
    val contextTags: Set<String>,
    val vigilanceTags: Set<String>,
    val sourceUrl: String,
)
