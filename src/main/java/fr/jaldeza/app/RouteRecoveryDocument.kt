/*
 * Holds one received record's fields as plain strings, with data-class equality and copy.
 */
package fr.jaldeza.app

internal data class RouteRecoveryDocument(
    val id: String,
    val receivedAt: String,
    val numeroIntervention: String,
    val patient: String,
    val serviceShift: String,
    val ambulance: String,
    val lieuIntervention: String,
    val mission: String
)
