/*
 * Keeps assessment answers as a serializable string map, empty by default.
 */
package fr.jaldeza.app

import java.io.Serializable

data class XabcdeAssessment(
    val values: Map<String, String> = emptyMap()
) : Serializable {
    companion object {
        const val serialVersionUID = 1L
    }
}
