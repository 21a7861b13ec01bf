package fr.jaldeza.app

import java.io.Serializable

/**
 * Adresse choisie, avec le nom d'établissement et le complément gardés à part.
 */
data class AddressSelection(
    val address: NormalizedAddress,
    val establishmentName: String = "",
    val complement: String = ""
) : Serializable {

    fun baseText(): String =
        listOf(establishmentName, address.label)
            .filter { it.isNotBlank() }
            .joinToString(" — ")

    fun text(): String =
        listOf(baseText(), complement)
            .filter { it.isNotBlank() }
            .joinToString(" — ")

    companion object {
        const val serialVersionUID = 1L
    }
}
