package fr.jaldeza.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

internal fun HospitalProximityNearbyHospitalsPanelClosure1x1x3x1(
    index: Int,
    nearby: NearbyHospital,
    onSelect: (HospitalGeoPoint) -> Unit,
    context: Context,
    status: MutableState<String>,
): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("${index + 1}. ${nearby.hospital.destinationLabel}", color = uiText, fontWeight = FontWeight.Bold)
        Text(nearby.hospital.address, color = uiText, fontSize = 12.sp)
        Text(
            String.format(Locale.FRANCE, "≈ %.1f km par route • ≈ %d min hors trafic", nearby.estimatedRoadDistanceKm, nearby.estimatedTravelMinutes),
            color = uiText,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Button(onClick = { onSelect(nearby.hospital) }, modifier = Modifier.weight(1f)) { Text("CHOISIR") }
            OutlinedButton(onClick = {
                if (!openHospitalRoute(context, nearby.hospital)) {
                    status.value = "Aucune application d'itinéraire disponible."
                }
            }, modifier = Modifier.weight(1f)) { Text("TRAJET") }
        }
    }
}
