/*
 * Holds a set of text fields that all default to the empty string. It is Serializable, so the
 * whole record can go through Java serialization.
 */
package fr.jaldeza.app

import java.io.Serializable

data class PatientAbsentData(
    val motif: String = "",
    val autreMotif: String = "",
    val heureConstat: String = "",
    val contactPatient: String = "",
    val contactTelephonique: String = "",
    val personnePresente: String = "",
    val personnePresenteDetails: String = "",
    val regulationInformee: String = "",
    val heureRegulation: String = "",
    val consignesRegulation: String = "",
    val observations: String = "",
    val dateHeureValidation: String = ""
) : Serializable
