package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ComposableSingletonsMainActivityKtClosure131: @Composable RowScope.() -> Unit = {
    Text("PLUS TARD")
}
