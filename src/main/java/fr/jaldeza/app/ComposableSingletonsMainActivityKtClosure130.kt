package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

// A plain Function3, as the composable lambda of ComposableSingletons invokes its block with the scope, composer and flags.
internal object ComposableSingletonsMainActivityKtClosure130 : (RowScope, Composer, Int) -> Unit {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) = compiledFormScreen(composer, 0) { Text("OUVRIR LE SERVICE") }
}
