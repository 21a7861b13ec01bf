/*
 * Holds five fixed color palettes and one process-wide active palette, which every ui* getter
 * reads. activateAmbuTheme looks up a definition by id, falling back to the first one. It then
 * applies the high-contrast text overrides, sets the animation flag, and swaps in the result as a
 * single reference. loadAmbuThemeConfig and saveAmbuThemeConfig move the settings to and from
 * SharedPreferences, while applyRemoteAmbuThemeConfig writes just the theme id and the lock flag.
 * Until activateAmbuTheme runs, the getters return the first palette and animations stay off. The
 * remaining functions map a palette onto a Material3 ColorScheme and compute readable contrast.
 */
package fr.jaldeza.app

import android.content.SharedPreferences
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

/**
 * Load, save and the remote update all share these keys, so renaming one means values stored under
 * the old name are no longer read.
 */
internal const val JALDEZA_THEME_ID_KEY = "appearance_theme_id_v1"
internal const val JALDEZA_THEME_TEXT_SCALE_KEY = "appearance_text_scale_v1"
internal const val JALDEZA_THEME_HIGH_CONTRAST_KEY = "appearance_high_contrast_v1"
internal const val JALDEZA_THEME_REDUCED_MOTION_KEY = "appearance_reduced_motion_v1"
internal const val JALDEZA_THEME_LOCKED_KEY = "appearance_theme_locked_v1"

/**
 * Order matters because the first entry is the fallback for unknown ids and the initial active
 * palette. Ids must be unique, since every lookup takes the first match.
 */
val AMBU_THEME_DEFINITIONS: List<AmbuThemeDefinition> = listOf(
    AmbuThemeDefinition(
        id = "jaldeza-3", identityName = "JaldeZa 3.0",
        identityBlurb = "Cockpit médical moderne, sombre et cyan.",
        identityBadge = "ORIGINAL", dark = true,
        navy = Color(0xFF071522), primary = Color(0xFF4EA9F7), secondary = Color(0xFF0A8F7A), purple = Color(0xFF57258A),
        red = Color(0xFFC90D2E), orange = Color(0xFFE95D00), green = Color(0xFF08723D), cyan = Color(0xFF126E84),
        pink = Color(0xFFC70D48), gray = Color(0xFF263849), surface = Color(0xFF07131E), panel = Color(0xFF0B1C2B),
        panelRaised = Color(0xFF102536), text = Color(0xFFF2F6FA), muted = Color(0xFF9EB1C2), outline = Color(0xFF4B6275)
    ),
    AmbuThemeDefinition(
        id = "ambulance-100", identityName = "Ambulance 100 %",
        identityBlurb = "Blanc sanitaire et bleu urgence, optimisé pour la journée.",
        identityBadge = "RECOMMANDÉ", dark = false,
        navy = Color(0xFF12345B), primary = Color(0xFF0868D7), secondary = Color(0xFF007D8A), purple = Color(0xFF6D35A8),
        red = Color(0xFFB9102F), orange = Color(0xFFD95A00), green = Color(0xFF08753C), cyan = Color(0xFF007B91),
        pink = Color(0xFFB91350), gray = Color(0xFF52677B), surface = Color(0xFFF2F7FB), panel = Color(0xFFFFFFFF),
        panelRaised = Color(0xFFE8F0F7), text = Color(0xFF102947), muted = Color(0xFF536A82), outline = Color(0xFF9DB2C7)
    ),
    AmbuThemeDefinition(
        id = "spatial-medical", identityName = "Spatial médical",
        identityBlurb = "Poste de commandement avec profondeur cyan maîtrisée.",
        identityBadge = "TRAUMA 3D", dark = true,
        navy = Color(0xFF030A11), primary = Color(0xFF20D8FF), secondary = Color(0xFF00A99B), purple = Color(0xFF754BBD),
        red = Color(0xFFD51C3F), orange = Color(0xFFE67700), green = Color(0xFF0B8950), cyan = Color(0xFF087C99),
        pink = Color(0xFFD51A61), gray = Color(0xFF213747), surface = Color(0xFF02070C), panel = Color(0xFF07141E),
        panelRaised = Color(0xFF0A2230), text = Color(0xFFF1FAFF), muted = Color(0xFF8EB0BF), outline = Color(0xFF14718B)
    ),
    AmbuThemeDefinition(
        id = "passerelle-medicale", identityName = "Passerelle médicale",
        identityBlurb = "Vaisseau de secours, panneaux holographiques et gyrophares maîtrisés.",
        identityBadge = "IMMERSIF", dark = true,
        navy = Color(0xFF020711), primary = Color(0xFF29D9FF), secondary = Color(0xFF00B8A9), purple = Color(0xFF7A5CFF),
        red = Color(0xFFE42845), orange = Color(0xFFFF8A19), green = Color(0xFF15A866), cyan = Color(0xFF00A7D1),
        pink = Color(0xFFE13A82), gray = Color(0xFF26384A), surface = Color(0xFF01050B), panel = Color(0xFF06111D),
        panelRaised = Color(0xFF0A1C2C), text = Color(0xFFF3FBFF), muted = Color(0xFFA7C3D3), outline = Color(0xFF1C7997)
    ),
    AmbuThemeDefinition(
        id = "urgence-nuit", identityName = "Urgence Nuit",
        identityBlurb = "Faible éblouissement et animations minimales.",
        identityBadge = "NUIT", dark = true,
        navy = Color(0xFF07121E), primary = Color(0xFF6BB8F2), secondary = Color(0xFF168A7D), purple = Color(0xFF65458E),
        red = Color(0xFFB9213D), orange = Color(0xFFC96B12), green = Color(0xFF248258), cyan = Color(0xFF256A7C),
        pink = Color(0xFFAC2854), gray = Color(0xFF263746), surface = Color(0xFF050D16), panel = Color(0xFF091724),
        panelRaised = Color(0xFF0D2030), text = Color(0xFFDDE8F1), muted = Color(0xFF8297A8), outline = Color(0xFF354E61)
    )
)

/**
 * The whole definition is replaced as one volatile reference, so a reader on another thread sees
 * the latest palette in full rather than a mix of two.
 */
@Volatile
private var activeTheme: AmbuThemeDefinition = AMBU_THEME_DEFINITIONS.first()

// Animations coupées tant qu'aucune configuration n'a été activée.
@Volatile
private var animationsEnabled = false

/**
 * Never returns null: an id that is absent from the list, such as a removed theme, resolves to the
 * first definition.
 */
fun ambuThemeDefinition(id: String): AmbuThemeDefinition =
    AMBU_THEME_DEFINITIONS.firstOrNull { it.id == id } ?: AMBU_THEME_DEFINITIONS.first()

val uiThemeId: String get() = activeTheme.id
/**
 * The test uses the raw id string, so a new theme must be added to this set to count.
 * High-contrast copies keep their id and therefore keep this flag.
 */
val uiThemeIsFuturistic: Boolean
    get() = activeTheme.id in setOf("spatial-medical", "passerelle-medicale", "urgence-nuit")
val uiAnimationsEnabled: Boolean get() = animationsEnabled

/**
 * Each call resets both the animation flag and the palette. For example, highContrast with
 * "ambulance-100" (dark = false) skips the first branch and lands in the second, giving black
 * text.
 */
fun activateAmbuTheme(config: AmbuThemeConfig) {
    val selected = ambuThemeDefinition(config.themeId)
    animationsEnabled = !config.reducedMotion
    activeTheme = when {
        // copy overrides only text, muted and outline. The id and every other color stay as
        // defined.
        config.highContrast && selected.dark -> selected.copy(
            text = Color.White,
            muted = Color(0xFFD3DFE8),
            outline = Color(0xFF88A9BC)
        )
        config.highContrast -> selected.copy(
            text = Color.Black,
            muted = Color(0xFF24384A),
            outline = Color(0xFF526B80)
        )
        else -> selected
    }
}

/**
 * Each getter reads activeTheme at every access and returns the latest activation. They are plain
 * properties, so a change does not by itself trigger recomposition.
 */
val uiNavy: Color get() = activeTheme.navy
/**
 * The names do not follow the fields: uiTeal returns secondary and uiBlue returns primary.
 */
val uiTeal: Color get() = activeTheme.secondary
val uiBlue: Color get() = activeTheme.primary
val uiPurple: Color get() = activeTheme.purple
val uiRed: Color get() = activeTheme.red
val uiOrange: Color get() = activeTheme.orange
val uiGreen: Color get() = activeTheme.green
val uiCyan: Color get() = activeTheme.cyan
val uiPink: Color get() = activeTheme.pink
val uiGray: Color get() = activeTheme.gray
val uiSurface: Color get() = activeTheme.surface
val uiPanel: Color get() = activeTheme.panel
val uiPanelRaised: Color get() = activeTheme.panelRaised
val uiText: Color get() = activeTheme.text
val uiMuted: Color get() = activeTheme.muted
val uiOutline: Color get() = activeTheme.outline

/**
 * Both branches pass identical roles. The dark flag only chooses which base scheme supplies the
 * roles not set here. onSurfaceVariant uses text, not muted.
 */
fun AmbuThemeDefinition.colorScheme(): ColorScheme {
    val roles = this
    return if (roles.dark) darkColorScheme(
        primary = roles.primary,
        onPrimary = readableContentColor(roles.primary),
        secondary = roles.secondary,
        onSecondary = readableContentColor(roles.secondary),
        background = roles.surface,
        onBackground = roles.text,
        surface = roles.panel,
        onSurface = roles.text,
        surfaceVariant = roles.panelRaised,
        onSurfaceVariant = roles.text,
        error = roles.red,
        onError = readableContentColor(roles.red),
        outline = roles.outline
    ) else lightColorScheme(
        primary = roles.primary,
        onPrimary = readableContentColor(roles.primary),
        secondary = roles.secondary,
        onSecondary = readableContentColor(roles.secondary),
        background = roles.surface,
        onBackground = roles.text,
        surface = roles.panel,
        onSurface = roles.text,
        surfaceVariant = roles.panelRaised,
        onSurfaceVariant = roles.text,
        error = roles.red,
        onError = readableContentColor(roles.red),
        outline = roles.outline
    )
}

/**
 * A stored id that is null or not in the list falls back to the first theme. The text scale is
 * clamped, so a stored 1.5 reads as 1.3 and 0.8 reads as 1.0.
 */
fun loadAmbuThemeConfig(prefs: SharedPreferences): AmbuThemeConfig = AmbuThemeConfig(
    themeId = prefs.getString(JALDEZA_THEME_ID_KEY, AMBU_THEME_DEFINITIONS.first().id)
        ?.takeIf { id -> AMBU_THEME_DEFINITIONS.any { it.id == id } }
        ?: AMBU_THEME_DEFINITIONS.first().id,
    textScale = prefs.getFloat(JALDEZA_THEME_TEXT_SCALE_KEY, 1f).coerceIn(1f, 1.3f),
    highContrast = prefs.getBoolean(JALDEZA_THEME_HIGH_CONTRAST_KEY, false),
    reducedMotion = prefs.getBoolean(JALDEZA_THEME_REDUCED_MOTION_KEY, false),
    lockedByAdmin = prefs.getBoolean(JALDEZA_THEME_LOCKED_KEY, false)
)

/**
 * The id is normalised through ambuThemeDefinition, so an unknown id is saved as the first theme's
 * id. commit() writes synchronously and returns whether the write succeeded.
 */
fun saveAmbuThemeConfig(prefs: SharedPreferences, config: AmbuThemeConfig): Boolean =
    prefs.edit()
        .putString(JALDEZA_THEME_ID_KEY, ambuThemeDefinition(config.themeId).id)
        .putFloat(JALDEZA_THEME_TEXT_SCALE_KEY, config.textScale.coerceIn(1f, 1.3f))
        .putBoolean(JALDEZA_THEME_HIGH_CONTRAST_KEY, config.highContrast)
        .putBoolean(JALDEZA_THEME_REDUCED_MOTION_KEY, config.reducedMotion)
        .putBoolean(JALDEZA_THEME_LOCKED_KEY, config.lockedByAdmin)
        .commit()

/**
 * Applique uniquement l'identité imposée par l'organisation. Les réglages
 * individuels d'accessibilité restent locaux.
 */
fun applyRemoteAmbuThemeConfig(
    prefs: SharedPreferences,
    themeId: String?,
    locked: Boolean
): Boolean {
    // Unlike saveAmbuThemeConfig, a null or unknown id rejects the whole update and returns false,
    // and the lock flag is not written either.
    val validThemeId = themeId?.takeIf { id -> AMBU_THEME_DEFINITIONS.any { it.id == id } }
        ?: return false
    // This only writes preferences. The active palette changes after loadAmbuThemeConfig and
    // activateAmbuTheme are called again.
    return prefs.edit()
        .putString(JALDEZA_THEME_ID_KEY, validThemeId)
        .putBoolean(JALDEZA_THEME_LOCKED_KEY, locked)
        .commit()
}

/**
 * At 0.179 luminance, contrast against black, (0.179+0.05)/0.05 ≈ 4.58, equals contrast against
 * white, 1.05/(0.179+0.05) ≈ 4.58. Above that point black gives the higher ratio.
 */
fun readableContentColor(background: Color): Color =
    if (background.luminance() > 0.179f) Color.Black else Color.White

/**
 * This is the WCAG contrast ratio, ranging from 1 to 21 (white on black gives 1.05/0.05 = 21). The
 * argument order does not matter.
 */
fun textContrast(first: Color, second: Color): Float {
    val lighter = maxOf(first.luminance(), second.luminance())
    val darker = minOf(first.luminance(), second.luminance())
    return (lighter + 0.05f) / (darker + 0.05f)
}

/** Mélange l'accent au fond (20 % au plus) en gardant un contraste d'au moins 4,5:1 avec le texte. */
fun tintedSurface(
    accent: Color,
    background: Color = uiPanelRaised,
    foreground: Color = uiText
): Color {
    // The loop tries 20 %, 19 %, … down to 0 % and returns the first mix that passes, which is the
    // strongest tint allowed. For example, if 20 % gives 4.2:1 and 17 % gives 4.6:1, the 17 % mix
    // is returned.
    for (percent in 20 downTo 0) {
        // A fraction of 0.2 means 80 % background and 20 % accent. At 0 the candidate equals the
        // background.
        val candidate = lerp(background, accent, percent / 100f)
        if (textContrast(foreground, candidate) >= 4.5f) return candidate
    }
    // This is reached only when even the plain background falls below 4.5:1 against the
    // foreground.
    return background
}
