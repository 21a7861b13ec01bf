/*
 * Theme entry; rescue defaults to false and route to null.
 */
package fr.jaldeza.app

data class ClinicalTheme(
    val id: String,
    val title: String,
    val icon: String,
    val rescue: Boolean = false,
    val route: String? = null
)
