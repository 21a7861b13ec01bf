/*
 * Holds a question, detail and route; omitted actionKey defaults to empty, themeId to null.
 */
package fr.jaldeza.app

data class ClinicalGuidancePrompt(
    val question: String,
    val detail: String,
    val route: String,
    val actionKey: String = "",
    val themeId: String? = null
)
