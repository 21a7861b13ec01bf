/*
 * Java-serializable data class of eight free-text lifestyle fields, each defaulting to an empty
 * string, so a call with no arguments builds a blank record.
 */
package fr.jaldeza.app

import java.io.Serializable

data class LifestyleAssessment(
    val livingPlace: String = "",
    val usualAutonomy: String = "",
    val currentAutonomy: String = "",
    val mobility: String = "",
    val helpers: String = "",
    val smoking: String = "",
    val alcohol: String = "",
    val notes: String = "",
) : Serializable {
    companion object {
        const val serialVersionUID: Long = 1
    }
}
