/*
 * Supplies a new state holder for the selected lesion id, starting at null.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object Trauma3dScreenTrauma3dModuleScreenSelectedLesionIdClosure2 : Function0<MutableState<String?>> {
  override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
