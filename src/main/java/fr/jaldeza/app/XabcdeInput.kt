/*
 * Describes one assessment input by key and label, with an optional choice list and behaviour
 * flags.
 */
package fr.jaldeza.app

data class XabcdeInput(
    val key: String,
    val label: String,
    val options: List<String> = emptyList(),
    val multiple: Boolean = false,
    val numeric: Boolean = false,
    val shared: Boolean = false
)
