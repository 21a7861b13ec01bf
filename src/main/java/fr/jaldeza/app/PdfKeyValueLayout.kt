/*
 * Splits one key/value table row across PDF pages. The label stays whole, while the value lines
 * are cut into per-page chunks that record where each chunk starts, how many lines it holds,
 * whether a page break comes first and its drawn height.
 */
package fr.jaldeza.app

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

fun paginatePdfKeyValueRow(
    labelLines: Int,
    valueLines: Int,
    availableHeight: Float,
    pageCapacity: Float,
    lineHeight: Float = 14f,
    padding: Float = 8f,
): List<PdfRowChunk> {
    require(labelLines > 0 && valueLines >= 0)
    require(lineHeight > 0f && padding >= 0f && pageCapacity.isFinite() && availableHeight.isFinite())

    val verticalPadding = padding * 2
    // This is how many text lines fit on one empty page once top and bottom padding are taken off;
    // it must be at least the label height.
    val linesPerPage = floor((pageCapacity - verticalPadding) / lineHeight).toInt()
    require(linesPerPage >= labelLines)

    // A row with no value lines yields no chunks at all.
    if (valueLines == 0) return emptyList()

    val chunks = mutableListOf<PdfRowChunk>()
    var valueStart = 0
    var currentAvailable = availableHeight

    while (valueStart < valueLines) {
        val remaining = valueLines - valueStart
        val fullHeight = verticalPadding + max(labelLines, remaining) * lineHeight
        var newPageBefore = valueStart > 0

        // Start a new page for continuations, for rows that would fit whole on a fresh page,
        // or when not even the label fits in the remaining space.
        if (newPageBefore || (fullHeight <= pageCapacity && fullHeight > currentAvailable) ||
            currentAvailable < verticalPadding + labelLines * lineHeight
        ) {
            newPageBefore = true
            currentAvailable = pageCapacity
        }

        // Example with labelLines 1, valueLines 50, availableHeight 100, pageCapacity 700 and the
        // default sizes: the first chunk takes floor(84/14)=6 lines on the current page. The
        // second chunk starts a new page and takes the remaining 44, capped at 48 per page.
        val count = min(
            remaining,
            floor((currentAvailable - verticalPadding) / lineHeight).toInt().coerceAtMost(linesPerPage)
        )
        check(count > 0)
        // Height covers whichever is taller, the label or this chunk's value lines.
        chunks.add(PdfRowChunk(valueStart, count, newPageBefore, verticalPadding + max(labelLines, count) * lineHeight))
        valueStart += count
    }

    return chunks
}
