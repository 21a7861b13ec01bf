/*
 * Maps free-text crew roles to one of two canonical labels and removes duplicate crew members.
 * Role matching trims and uppercases input, so " aux " becomes Auxiliaire and unknown text becomes
 * null; registration rejects those members, while directory identities compare lowercased names
 * and roles.
 */
package fr.jaldeza.app

import java.util.Locale

val SERVICE_CREW_ROLE_CHOICES = listOf("DEA", "Auxiliaire")

fun serviceCrewRoleChoice(value: String): String? =
    when (value.trim().uppercase(Locale.ROOT)) {
        "DEA" -> "DEA"
        "AUX", "AUXI", "AUXILIAIRE", "AUXILIAIRE AMBULANCIER" -> "Auxiliaire"
        else -> null
    }

fun serviceCrewForRegistration(member: ServiceCrewMember): ServiceCrewMember? {
    val canonicalRole = serviceCrewRoleChoice(member.role) ?: return null
    return member.copy(role = canonicalRole)
}

private fun serviceCrewDirectoryIdentity(member: ServiceCrewMember): List<String> =
    listOf(
        member.nom.trim().lowercase(Locale.ROOT),
        member.prenom.trim().lowercase(Locale.ROOT),
        (serviceCrewRoleChoice(member.role) ?: member.role.trim()).lowercase(Locale.ROOT)
    )

// Keeps the latest entry per id (or identity when the id is blank), then the latest per identity.
fun serviceCrewDirectoryEntries(members: List<ServiceCrewMember>): List<ServiceCrewMember> {
    val seenIds = mutableSetOf<List<String>>()
    // Filtering the reversed list keeps the last occurrence of each key, and reversing again
    // restores the input order.
    val withUniqueIdentities = members
        .asReversed()
        .filter { member ->
            val key = if (member.id.isNotBlank()) {
                listOf("id", member.id)
            } else {
                listOf("identity") + serviceCrewDirectoryIdentity(member)
            }
            seenIds.add(key)
        }
        .asReversed()

    val seenIdentities = mutableSetOf<List<String>>()
    return withUniqueIdentities
        .asReversed()
        .filter { member -> seenIdentities.add(serviceCrewDirectoryIdentity(member)) }
        .asReversed()
}
