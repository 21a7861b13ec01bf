/*
 * Serializable record of a saved establishment with its address, aliases and usage stats. Each
 * instance gets a random UUID id unless one is supplied.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

data class FavoriteEstablishment(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val aliases: List<String> = emptyList(),
    val address: NormalizedAddress,
    val category: String = "Établissement",
    val favorite: Boolean = true,
    val uses: Int = 0,
    val lastUsedAt: Long = 0L
) : Serializable {
    companion object { const val serialVersionUID = 1L }
}
