/*
 * Pairs a line's text with an associated quote string.
 */
package fr.jaldeza.app

data class MedicalLogicalLine(
    val text: String,
    val quote: String,
)
