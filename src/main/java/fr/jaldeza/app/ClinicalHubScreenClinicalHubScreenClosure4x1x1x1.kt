/*
 * Makes a lazy grid item span every column of its line, using the scope's maxLineSpan.
 */
package fr.jaldeza.app

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object ClinicalHubScreenClinicalHubScreenClosure4x1x1x1 : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)
}
