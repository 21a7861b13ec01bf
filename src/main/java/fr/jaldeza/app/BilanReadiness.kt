/*
 * Keeps warnings and closure errors as two separate message lists.
 */
package fr.jaldeza.app

data class BilanReadiness(
    val warnings: List<String>,
    val closureErrors: List<String>
)
