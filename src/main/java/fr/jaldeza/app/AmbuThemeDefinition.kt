package fr.jaldeza.app

import androidx.compose.ui.graphics.Color

/** Identité et palette d'un thème de l'application (AMBU_THEME_DEFINITIONS). */
data class AmbuThemeDefinition(
    val id: String,
    val identityName: String,
    val identityBlurb: String,
    val identityBadge: String,
    val dark: Boolean,
    val navy: Color,
    val primary: Color,
    val secondary: Color,
    val purple: Color,
    val red: Color,
    val orange: Color,
    val green: Color,
    val cyan: Color,
    val pink: Color,
    val gray: Color,
    val surface: Color,
    val panel: Color,
    val panelRaised: Color,
    val text: Color,
    val muted: Color,
    val outline: Color,
)
