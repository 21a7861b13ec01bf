/*
 * One page slice of a row's value lines, with its drawn height.
 */
package fr.jaldeza.app

data class PdfRowChunk(
    val valueStart: Int,
    val valueCount: Int,
    val newPageBefore: Boolean,
    val height: Float,
)
