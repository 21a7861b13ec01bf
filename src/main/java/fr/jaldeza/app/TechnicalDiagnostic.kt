/*
 * Pairs a diagnostic level with its title and detail text.
 */
package fr.jaldeza.app

internal data class TechnicalDiagnostic(
    val level: DiagnosticLevel,
    val title: String,
    val detail: String,
)
