/*
 * Holds a layout key with its category, vote count and update time.
 */
package fr.jaldeza.app

data class MedicalLayoutRule(
    val key: String,
    val category: MedicalDocumentCategory,
    val votes: Int,
    val updatedAt: Long,
)
