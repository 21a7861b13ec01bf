/*
 * Holds an assessment record as thirteen optional String fields, all defaulting to null so a
 * partly filled record can be built, and Serializable for Java serialization.
 */
package fr.jaldeza.app

import java.io.Serializable

/**
 * Every field stays text, even dureeMinutes and nombreCrises, so values are kept unparsed.
 */
data class ConvulsionAssessment(
    val statut: String? = null,
    val heureDebut: String? = null,
    val dureeMinutes: String? = null,
    val nombreCrises: String? = null,
    val retourConscience: String? = null,
    val premiereCrise: String? = null,
    val epilepsieConnue: String? = null,
    val manifestations: String? = null,
    val phasePostCritique: String? = null,
    val contexte: String? = null,
    val traitement: String? = null,
    val heureTraitement: String? = null,
    val observations: String? = null
) : Serializable
