/*
 * Immutable, Serializable record of one equipment item; only id, category and label are required,
 * while the other fields default to empty, zero, false or null.
 */
package fr.jaldeza.app

import java.io.Serializable

data class OperationalMaterialItem(
    val id: String,
    val category: String,
    val label: String,
    val present: Boolean = false,

    val expiration: String = "",
    val lot: String = "",
    val observation: String = "",

    val consumable: Boolean = false,
    val stockQuantity: Int = 0,
    val minimumStock: Int = 0,
    val regulatoryRequirement: String? = null,
) : Serializable {
    companion object {
        const val serialVersionUID: Long = 1L
    }
}
