package fr.jaldeza.app

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val TraumaCyan = Color(0xFF12C7C8)
val TraumaMuted = Color(0xFF91AAB0)

/**
 * Shared outlined-field palette, so every form field uses the same text, panel, border and cursor
 * colours whether it has focus or not.
 */
@Composable
fun jaldeZaFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = uiText,
    unfocusedTextColor = uiText,
    focusedContainerColor = uiPanel,
    unfocusedContainerColor = uiPanel,
    focusedBorderColor = uiBlue,
    unfocusedBorderColor = uiOutline,
    focusedLabelColor = uiBlue,
    unfocusedLabelColor = uiMuted,
    cursorColor = uiBlue
)

/** Champ de saisie du bilan ; `lines`/`minLines` et `keyboard`/`keyboardType` sont les deux noms employés par les écrans. */
@Composable
fun Field(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    lines: Int = 1,
    keyboard: KeyboardType = KeyboardType.Text,
    minLines: Int = lines,
    singleLine: Boolean = minLines == 1,
    autoCapitalize: Boolean = true,
    fontSize: TextUnit = TextUnit.Unspecified,
    keyboardType: KeyboardType = keyboard
) {
    // Defaults chain: lines feeds minLines, minLines decides singleLine, and keyboard feeds
    // keyboardType. Field(lines = 4) gives minLines 4 and a multi-line field; passing keyboardType
    // directly overrides keyboard.
    OutlinedTextField(
        value, onValueChange, modifier,
        label = { Text(label) },
        textStyle = TextStyle(fontSize = fontSize),
        keyboardOptions = KeyboardOptions(
            capitalization = if (autoCapitalize) KeyboardCapitalization.Sentences else KeyboardCapitalization.None,
            keyboardType = keyboardType
        ),
        singleLine = singleLine,
        minLines = minLines,
        colors = jaldeZaFieldColors()
    )
}

/**
 * Keeps the other defaults of Field: single line only when minLines is 1, sentence capitalisation
 * and a text keyboard.
 */
@Composable
fun TraumaTextField(label: String, value: String, minLines: Int, onValueChange: (String) -> Unit) {
    Field(label, value, onValueChange, minLines = minLines)
}

/**
 * A minimum height of 48 dp gives each choice a full touch target; the selected one is drawn on
 * uiTeal with a contrasting text colour and a bold label.
 */
@Composable
private fun ChoiceButton(label: String, selected: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.heightIn(min = 48.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (selected) uiTeal else uiPanelRaised,
            contentColor = if (selected) readableContentColor(uiTeal) else uiText
        )
    ) { Text(label, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal) }
}

/** Choix unique : toucher à nouveau le choix retenu le retire (""). */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChoiceGroup(title: String, options: List<String>, selected: String?, onSelect: (String) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Text(title, color = uiMuted, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tapping the option already selected sends "" rather than null; with selected null,
            // no option is marked.
            options.forEach { option ->
                ChoiceButton(option, option == selected) { onSelect(if (option == selected) "" else option) }
            }
        }
    }
}

/** Choix multiples, enregistrés séparés par ", ". */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MultiChoiceGroup(title: String, options: List<String>, selected: String, onChange: (String) -> Unit) {
    // Blank pieces are dropped, so "" reads as no choice. An option containing ", " would be split
    // apart on reading, so options must not contain it.
    val chosen = selected.split(", ").filter { it.isNotBlank() }
    Column(Modifier.fillMaxWidth()) {
        Text(title, color = uiMuted, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            options.forEach { option ->
                ChoiceButton(option, option in chosen) {
                    // Keeps the stored order and appends new picks: from "A, B", tapping C gives
                    // "A, B, C" and tapping A gives "B". Stored values absent from options are
                    // kept.
                    onChange((if (option in chosen) chosen - option else chosen + option).joinToString(", "))
                }
            }
        }
    }
}

@Composable
fun ScrollChoices(options: List<String>, selected: String, onSelect: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Unlike ChoiceGroup, tapping the selected option sends it again, so nothing here clears
        // the choice.
        options.forEach { option -> ChoiceButton(option, option == selected) { onSelect(option) } }
    }
}

/** Grille de boutons (id, libellé) ; `single` : un seul choix, sans case à cocher. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ToggleGrid(options: List<Pair<String, String>>, selected: Set<String>, single: Boolean, onToggle: (String) -> Unit) {
    FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (id, label) ->
            val on = id in selected
            // The check mark is added only in multi mode; whether a tap adds, removes or replaces
            // an id is left to onToggle.
            ChoiceButton(if (single || !on) label else "✓ $label", on) { onToggle(id) }
        }
    }
}

@Composable
fun ScoreBanner(title: String, value: String) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = uiNavy, contentColor = Color.White)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(value, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun ServiceStringDropdown(label: String, selected: String, options: List<String>, onSelect: (String) -> Unit) {
    // The open state is local to this dropdown; the menu closes before onSelect runs.
    val expanded = remember { mutableStateOf(false) }
    Box(Modifier.fillMaxWidth()) {
        OutlinedButton(onClick = { expanded.value = true }, modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp)) {
            Text(if (selected.isBlank()) "$label : choisir" else "$label : $selected", color = uiText)
        }
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            options.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { expanded.value = false; onSelect(option) })
            }
        }
    }
}

/** Écran de formulaire : titre, retour, contenu défilant, puis retour / suite. */
@Composable
fun FormScreen(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    onNext: () -> Unit,
    nextLabel: String,
    content: @Composable ColumnScope.() -> Unit
) {
    // Modifier order matters: background before safeDrawingPadding fills behind the system bars,
    // imePadding before verticalScroll keeps the scroll area above the keyboard, and the 16 dp
    // padding sits inside the scrolled content.
    Column(
        Modifier
            .fillMaxSize()
            .background(uiSurface)
            .safeDrawingPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        // Optional header provided through LocalScrollablePageHeader; it scrolls with the page
        // instead of staying fixed.
        LocalScrollablePageHeader.current?.invoke()
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Text(title, modifier = Modifier.weight(1f), fontSize = 26.sp, fontWeight = FontWeight.Bold, color = uiText)
            TextButton(onClick = onBack) { Text("RETOUR") }
        }
        Text(subtitle, fontSize = 18.sp, color = uiMuted)
        Column(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Both RETOUR buttons call onBack.
            OutlinedButton(onClick = onBack, modifier = Modifier.weight(1f).heightIn(min = 60.dp)) { Text("RETOUR", color = uiText) }
            Button(onClick = onNext, modifier = Modifier.weight(1f).heightIn(min = 60.dp)) { Text(nextLabel, fontSize = 18.sp) }
        }
    }
}
