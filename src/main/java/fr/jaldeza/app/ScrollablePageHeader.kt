package fr.jaldeza.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

// Header content provided to scrollable pages; null when none is set.
val LocalScrollablePageHeader = staticCompositionLocalOf<(@Composable () -> Unit)?> { null }

fun wholePageHeaderRoute(route: String): Boolean =
    route in setOf("xabcde", "examen", "allergies", "traumatisme") || route.startsWith("examen:")
