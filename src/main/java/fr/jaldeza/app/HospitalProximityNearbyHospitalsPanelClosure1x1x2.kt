package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal fun HospitalProximityNearbyHospitalsPanelClosure1x1x2(
    loading: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    Text(if (loading.value) "LOCALISATION…" else "ME LOCALISER ET PROPOSER")
}
