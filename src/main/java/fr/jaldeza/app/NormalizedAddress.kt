/*
 * Serializable address record in which every field has a default: text fields start empty,
 * coordinates start null and the source defaults to "IGN / BAN".
 */
package fr.jaldeza.app

import java.io.Serializable

data class NormalizedAddress(
    val label: String = "",
    val number: String = "",
    val street: String = "",
    val postcode: String = "",
    val city: String = "",
    val citycode: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val banId: String = "",
    val providerId: String = "",
    val source: String = "IGN / BAN"
) : Serializable {
    companion object {
        const val serialVersionUID = 1L
    }
}
