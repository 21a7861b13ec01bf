/*
 * Immutable theme settings whose defaults give the standard theme at normal text scale.
 */
package fr.jaldeza.app

data class AmbuThemeConfig(
    val themeId: String = "jaldeza-3",
    val textScale: Float = 1f,
    val highContrast: Boolean = false,
    val reducedMotion: Boolean = false,
    val lockedByAdmin: Boolean = false
)
