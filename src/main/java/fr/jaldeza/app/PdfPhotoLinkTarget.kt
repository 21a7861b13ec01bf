/*
 * A zero-based page index plus a non-empty rectangle in top-down coordinates, checked on creation.
 */
package fr.jaldeza.app

data class PdfPhotoLinkTarget(
    val pageIndex: Int,
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
) {
    init {
        require(pageIndex >= 0)
        require(left >= 0 && top >= 0)
        require(right > left && bottom > top)
    }
}
