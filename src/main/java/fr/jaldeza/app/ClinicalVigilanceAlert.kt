/*
 * One alert pairing a vigilance level with its reasons, action and route.
 */
package fr.jaldeza.app

data class ClinicalVigilanceAlert(
    val module: String,
    val level: ClinicalVigilanceLevel,
    val title: String,
    val reasons: List<String>,
    val action: String,
    val route: String
)
