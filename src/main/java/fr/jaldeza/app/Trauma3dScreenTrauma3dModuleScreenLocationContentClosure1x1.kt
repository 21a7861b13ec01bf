/*
 * Renders the location controls in a column. Every choice reads and writes the MutableState
 * holders passed in, so a pick recomposes this content with the new value. Regions and the
 * selected region come from the caller and are only shown here. Once a region is selected, a side
 * choice limited to that region and a lesion-creation button are added.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Location step of the trauma module: side, body model, category and region pickers.
internal class Trauma3dScreenTrauma3dModuleScreenLocationContentClosure1x1(
    private val sideState: MutableState<String>,
    private val selectedRegion: TraumaAnatomicalRegion?,
    private val categoryState: MutableState<String>,
    private val selectedRegionIdState: MutableState<String>,
    private val regions: List<TraumaAnatomicalRegion>,
    private val createSelectedLesion: () -> Unit,
    private val bilan: BilanData,
    private val selectedLesionIdState: MutableState<String?>,
    private val assessment: TraumaAssessment,
    private val onChange: (BilanData) -> Unit
) : @Composable (ColumnScope) -> Unit {
  @Composable
  override fun invoke(scope: ColumnScope) {
    Text("CÔTÉ DE LA LÉSION", color = TraumaMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold
        )
    // This side picker offers every entry of TRAUMA_SIDES. Because remember is keyed on sideState,
    // one handler instance survives recompositions, and a new one is built only if a different
    // state object is passed.
    ScrollChoices(TRAUMA_SIDES, sideState.value, remember(sideState) {
      Trauma3dScreenTrauma3dModuleScreenLocationContentClosure1x1x1x1(sideState)
    })
    Spacer(Modifier.height(8.dp))
    // With no region selected, orEmpty hands the model an empty value. Otherwise it shows the
    // display derived from the region and the current side. Its handler receives the states,
    // bilan, assessment and onChange.
    TraumaHumanModel(selectedRegion?.let { traumaAnatomicalDisplay(it, sideState.value) }.orEmpty(),
        Trauma3dScreenTrauma3dModuleScreenLocationContentClosure1x1x3(categoryState,
            selectedRegionIdState, sideState, bilan, selectedLesionIdState, assessment, onChange),
        Modifier.fillMaxWidth())
    Spacer(Modifier.height(8.dp))
    Text("Le mannequin aide à s'orienter. La région et le côté sélectionnés dans le navigateur anatomique restent la référence enregistrée dans le dossier.",
        color = TraumaMuted, fontSize = 12.sp)
    Spacer(Modifier.height(8.dp))
    val categories =
        listOf("Tête", "Cou", "Tronc", "Bras", "Main", "Bassin", "Jambe", "Pied")
    // The category handler is given both the category and region-id states, so both are remember
    // keys.
    ScrollChoices(categories, categoryState.value, remember(categoryState, selectedRegionIdState) {
      Trauma3dScreenTrauma3dModuleScreenLocationContentClosure1x1x4x1(categoryState,
          selectedRegionIdState)
    })
    Spacer(Modifier.height(8.dp))
    // Passing a one-element set means at most the current region id is shown as selected in the
    // grid.
    ToggleGrid(regions.map { it.id to it.label },
        setOf(selectedRegionIdState.value), true,
        Trauma3dScreenTrauma3dModuleScreenLocationContentClosure1x1x6(regions,
            selectedRegionIdState, sideState))
    // The second side picker and the creation button appear only when a region is selected. Here
    // the sides are limited to that region's allowedSides.
    selectedRegion?.let {
      Spacer(Modifier.height(8.dp))
      Text("CÔTÉ", color = TraumaMuted, fontSize = 12.sp, fontWeight =
          FontWeight.Bold)
      ScrollChoices(selectedRegion.allowedSides, sideState.value, remember(sideState) {
        Trauma3dScreenTrauma3dModuleScreenLocationContentClosure1x1x7x1(sideState)
      })
      Spacer(Modifier.height(8.dp))
      // The button content is built on each composition from the region and side, then invoked
      // with the button's row scope.
      Button(onClick = createSelectedLesion, modifier = Modifier.fillMaxWidth().heightIn(min =
          50.dp), colors = ButtonDefaults.buttonColors(containerColor =
          TraumaCyan, contentColor = Color(0xFF002C31)), content =
          { Trauma3dScreenTrauma3dModuleScreenLocationContentClosure1x1x8(selectedRegion, sideState)(this) })
    }
  }
}
