/*
 * A serializable crew member with a random UUID as the default id, and two text formats for
 * display. Both formats uppercase the surname with the French locale, trim the first name and
 * leave out blank parts.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.Locale
import java.util.UUID

/** Membre d'équipage en service. */
data class ServiceCrewMember(
    val id: String = UUID.randomUUID().toString(),
    val nom: String = "",
    val prenom: String = "",
    val role: String = "DEA"
) : Serializable {
    fun displayName(): String {
        val name = listOf(nom.trim().uppercase(Locale.FRANCE), prenom.trim())
            .filter { it.isNotBlank() }.joinToString(" ")
        // A role made only of whitespace is blank, so no suffix is added. For example, " dupont ",
        // "Jean", "DEA" gives "DUPONT Jean — DEA".
        return if (role.isBlank()) name else "$name — $role"
    }

    fun routeSheetDisplayName(): String {
        val name = listOf(nom.trim().uppercase(Locale.FRANCE), prenom.trim())
            .filter { it.isNotBlank() }.joinToString(" ")
        val qualification = role.trim().uppercase(Locale.FRANCE)
        // Here the qualification comes first, e.g. "DEA — DUPONT Jean". If both parts are blank,
        // the result is empty.
        return listOf(qualification, name).filter { it.isNotBlank() }.joinToString(" — ")
    }

    /**
     * Fixes the serialization version id.
     */
    companion object { const val serialVersionUID = 1L }
}
