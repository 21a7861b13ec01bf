package fr.jaldeza.app

import java.io.Serializable

/**
 * Évaluation d'Apgar : les cinq critères valent 0–2 ; le total n'est calculé
 * que si tous sont renseignés.
 */
data class ApgarAssessment(
    val minute: Int = 1,
    val color: Int? = null,
    val pulse: Int? = null,
    val reflex: Int? = null,
    val tone: Int? = null,
    val respiration: Int? = null
) : Serializable {
    fun total(): Int? = listOf(color, pulse, reflex, tone, respiration)
        .all { it != null && it in 0..2 }
        .takeIf { it }
        ?.let { listOf(color, pulse, reflex, tone, respiration).sumOf { value -> value!! } }

    fun hasData(): Boolean =
        listOf(color, pulse, reflex, tone, respiration).any { it != null }

    companion object {
        const val serialVersionUID = 1L
    }
}
