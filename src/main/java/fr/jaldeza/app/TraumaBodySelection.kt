/*
 * Groups four strings into one immutable value, compared and hashed field by field.
 */
package fr.jaldeza.app

data class TraumaBodySelection(
    val parentRegion: String,
    val anatomicalLabel: String,
    val side: String,
    val viewOrientation: String
)
