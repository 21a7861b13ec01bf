/*
 * Lets the user preview and apply tablet themes, and draws theme decorations. ThemeGalleryScreen
 * falls back to a default AmbuThemeConfig when none is given and hands over to ThemeGallery.
 * ThemeGallery seeds local state for selection, text scale, contrast and motion from the config,
 * then draws one card per entry in AMBU_THEME_DEFINITIONS in that theme's own colours. The preview
 * buttons report a theme id through onPreview, while the apply button hands the config, selection
 * and local settings to its closure and is disabled when lockedByAdmin is set. ThemePreviewBanner
 * presents the previewed theme, and SpaceBridgeVitalRail draws a heartbeat trace with a dot.
 */
package fr.jaldeza.app

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal fun getAppliedThemeConfig(applied: MutableState<AmbuThemeConfig>): AmbuThemeConfig = applied.value

/**
 * Passing null clears the preview.
 */
internal fun setPreviewThemeConfig(preview: MutableState<AmbuThemeConfig?>, config: AmbuThemeConfig?) {
    preview.value = config
}

/** Galerie des thèmes (route "apparence"), appelée sous forme compilée par la navigation. */
fun ThemeGalleryScreen(
    config: AmbuThemeConfig?,
    previewThemeId: String?,
    onPreview: (String) -> Unit,
    onApply: (AmbuThemeConfig) -> Unit,
    onBack: () -> Unit,
    composer: Composer,
    changed: Int
) {
    // A null config becomes AmbuThemeConfig() with its default values before the gallery is shown.
    compiledFormScreen(composer, changed) { ThemeGallery(config ?: AmbuThemeConfig(), previewThemeId, onPreview, onApply, onBack) }
}

@Composable
private fun ThemeGallery(
    config: AmbuThemeConfig,
    previewThemeId: String?,
    onPreview: (String) -> Unit,
    onApply: (AmbuThemeConfig) -> Unit,
    onBack: () -> Unit
) {
    // The selection starts at the previewed theme, or else the applied one. Since remember has no
    // keys, later changes to previewThemeId or config do not reset these local values while the
    // screen stays composed.
    val selectedId = remember { mutableStateOf(previewThemeId ?: config.themeId) }
    // The slider allows 1 to 1.3, and the label truncates to a whole percent: 1.25 shows "125 %".
    val textScale = remember { mutableFloatStateOf(config.textScale) }
    val highContrast = remember { mutableStateOf(config.highContrast) }
    val reducedMotion = remember { mutableStateOf(config.reducedMotion) }
    FormScreen("APPARENCE", "Thème de la tablette : aperçu avant application", onBack, onBack, "TERMINER") {
        // Locking only disables the apply buttons; preview buttons stay active.
        if (config.lockedByAdmin) {
            Text("Thème imposé par l'organisation : l'aperçu reste possible, l'application est verrouillée.", color = uiOrange, fontWeight = FontWeight.Bold)
        }
        Text("Taille du texte : ${(textScale.floatValue * 100).toInt()} %", color = uiText)
        Slider(textScale.floatValue, { textScale.floatValue = it }, valueRange = 1f..1.3f)
        SettingSwitch("Contraste renforcé", highContrast)
        SettingSwitch("Animations réduites", reducedMotion)
        // Each card uses its theme's panel and text colours, so the gallery shows every palette at
        // once.
        AMBU_THEME_DEFINITIONS.forEach { theme ->
            val selected = selectedId.value == theme.id
            // The selected card gets a 3 dp border in the theme's primary colour, the others 1 dp
            // in its outline colour.
            Card(
                MainActivityThemeGalleryScreenClosure2x1x1x1x1x3x1(theme, selectedId),
                Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = theme.panel, contentColor = theme.text),
                border = BorderStroke(if (selected) 3.dp else 1.dp, if (selected) theme.primary else theme.outline)
            ) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(theme.identityName, Modifier.weight(1f), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        Text(theme.identityBadge, color = theme.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                    Text(theme.identityBlurb, color = theme.muted)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Seven swatches, one per listed colour, each a 22 dp circle.
                        listOf(theme.navy, theme.primary, theme.secondary, theme.red, theme.orange, theme.green, theme.surface).forEach {
                            Box(Modifier.size(22.dp).background(it, CircleShape))
                        }
                    }
                    // Marks the theme of the applied config, which can differ from the one with
                    // the thick border.
                    if (theme.id == config.themeId) Text("THÈME ACTUEL", color = theme.secondary, fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Called on its own class: as a bare composable lambda it lacks the erased invoke bridge.
                        val previewLabel = MainActivityThemeGalleryScreenClosure2x1x1x1x2x2(theme.id == previewThemeId)
                        OutlinedButton(MainActivityThemeGalleryScreenClosure2x1x1x1x2x1x1(theme, onPreview, selectedId)) { previewLabel(this) }
                        // Receives the local text scale, contrast and motion states, so these
                        // settings take effect only through this button.
                        Button(
                            MainActivityThemeGalleryScreenClosure2x1x1x1x2x3x1(theme, onApply, config, selectedId, textScale, highContrast, reducedMotion),
                            enabled = !config.lockedByAdmin
                        ) { Text("APPLIQUER") }
                    }
                }
            }
        }
    }
}

@Composable
private fun SettingSwitch(label: String, state: MutableState<Boolean>) {
    // The switch writes straight into the caller's state; in the gallery, only the apply closure
    // reads that value.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = uiText)
        Switch(state.value, { state.value = it })
    }
}

@Composable
fun ThemePreviewBanner(previewTheme: AmbuThemeDefinition, canApply: Boolean, onApply: () -> Unit, onDismiss: () -> Unit) {
    // Drawn in the previewed theme's own colours, not the current theme's, so the banner already
    // shows the palette.
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = previewTheme.panelRaised, contentColor = previewTheme.text),
        border = BorderStroke(2.dp, previewTheme.primary)
    ) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(Modifier.weight(1f)) {
                Text("APERÇU : ${previewTheme.identityName}", fontWeight = FontWeight.Bold)
                // When canApply is false, the text says the theme is locked and the apply button
                // is disabled.
                Text(if (canApply) "Ce thème n'est pas encore appliqué." else "Thème verrouillé par l'organisation.", color = previewTheme.muted, fontSize = 13.sp)
            }
            OutlinedButton(onDismiss) { Text("QUITTER L'APERÇU", color = previewTheme.text) }
            Button(onApply, enabled = canApply) { Text("APPLIQUER") }
        }
    }
}

/** Rail de tracé vital des thèmes « passerelle » : le curseur ne défile que si les animations sont permises. */
@Composable
fun SpaceBridgeVitalRail(reducedMotion: Boolean) {
    // With reduced motion, the dot stays at the right end; otherwise a linear 2400 ms loop moves
    // it from 0 to 1 and restarts.
    val sweep = if (reducedMotion) 1f else {
        val transition = rememberInfiniteTransition(label = "vital-rail")
        val animated = transition.animateFloat(0f, 1f, infiniteRepeatable(tween(2400, easing = LinearEasing), RepeatMode.Restart), label = "vital-rail-sweep")
        animated.value
    }
    // Both colours are read during composition, so the drawing block uses the theme's current cyan
    // and red.
    val line = uiCyan
    val beacon = uiRed
    Canvas(Modifier.fillMaxWidth().height(18.dp).padding(horizontal = 12.dp)) {
        // Each beat point is a fraction of the width and a fraction of half the height above the
        // middle: with a height of 36 px, the point 0.48 to 0.9 lies 18 − 16.2 = 1.8 px from the
        // top.
        val mid = size.height / 2
        val beat = listOf(0f to 0f, 0.42f to 0f, 0.45f to -0.35f, 0.48f to 0.9f, 0.51f to -0.8f, 0.54f to 0f, 1f to 0f)
        beat.zipWithNext().forEach { (a, b) ->
            drawLine(line.copy(alpha = 0.7f), Offset(a.first * size.width, mid - a.second * mid), Offset(b.first * size.width, mid - b.second * mid), 2.dp.toPx())
        }
        // Reduced motion also turns the dot to the line colour at 0.6 alpha instead of a solid
        // red.
        drawCircle(if (reducedMotion) line else beacon, 3.dp.toPx(), Offset(sweep * size.width, mid), alpha = if (reducedMotion) 0.6f else 1f)
        // A faint white line one pixel from the bottom edge, across the full width.
        drawLine(Color.White.copy(alpha = 0.08f), Offset(0f, size.height - 1f), Offset(size.width, size.height - 1f), 1f)
    }
}
