/*
 * Holds one mission's imported values as plain strings, each defaulting to empty, so an instance
 * can be built from any subset of named arguments.
 */
package fr.jaldeza.app

/**
 * As a data class, its equality and copy cover every property, detectedFields included.
 */
data class LomacoMissionImport(
    val numeroIntervention: String = "",
    val nom: String = "",
    val prenom: String = "",
    val dateNaissance: String = "",
    val telephone: String = "",
    val dateIntervention: String = "",
    val lieuIntervention: String = "",
    val destination: String = "",
    val motif: String = "",
    val heureAppel: String = "",
    val heurePriseEnCharge: String = "",
    val vehicule: String = "",
    val equipage: String = "",
    val observations: String = "",
    val detectedFields: Set<String> = emptySet()
)
