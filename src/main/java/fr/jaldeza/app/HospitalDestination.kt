/*
 * Holds the identifier, display name and address of one hospital destination.
 */
package fr.jaldeza.app

data class HospitalDestination(
    val id: String,
    val name: String,
    val address: String,
)
