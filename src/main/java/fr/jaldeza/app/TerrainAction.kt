package fr.jaldeza.app

/** Guided recovery action shown for each blocking launch diagnostic. */
internal data class TerrainAction(
    val instructions: String,
    val label: String,
    val route: String? = null,
    val setting: String? = null,
)
