/*
 * Serializable record of one neurovascular check: fields default to empty strings, and id to a
 * fresh random UUID.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

/** Distal neurovascular check of a lesion, once per stage (before / after immobilisation). */
data class TraumaNeurovascularAssessment(
    val id: String = UUID.randomUUID().toString(),
    val assessedAt: String = "",
    val stage: String = "",
    val distalClassification: String = "",
    val paresthesiaDetailed: String = "",
    val motorLossDetailed: String = "",
    val paralysisDetailed: String = "",
    val unaidedWalking: String = "",
    val bilateralEquality: String = "",
    val painInMovement: String = "",
    val deformity: String = "",
    val notes: String = ""
) : Serializable {
    companion object {
        /**
         * As a const in the companion, it becomes a static field of the outer class, so Java
         * serialization uses it.
         */
        const val serialVersionUID: Long = 1L
    }
}
