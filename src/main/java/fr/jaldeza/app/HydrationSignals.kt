/*
 * Bundles reason strings with corroborated and relevant flags as one value.
 */
package fr.jaldeza.app

internal data class HydrationSignals(
    val reasons: List<String>,
    val corroborated: Boolean,
    val relevant: Boolean,
)
