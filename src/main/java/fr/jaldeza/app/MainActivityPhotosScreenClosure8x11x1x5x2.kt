package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// A lambda rather than a class implementing the composable type: the Compose compiler gives such a class no
// invoke(Object, Object, Object) bridge, and Button would fail on it at run time.
internal fun MainActivityPhotosScreenClosure8x11x1x5x2(ecgImportInProgress: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    Text(if (ecgImportInProgress.value) "IMPORT…" else "IMPORTER L'ECG")
}
