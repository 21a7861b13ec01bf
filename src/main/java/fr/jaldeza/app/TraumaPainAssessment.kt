/*
 * Holds one pain assessment as a Serializable value; each instance gets a random UUID id unless
 * one is given.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

data class TraumaPainAssessment(
    val id: String = UUID.randomUUID().toString(),
    val assessedAt: String = "",
    val stage: String = "",
    val score: Int? = null,
    val painType: String = "",
    val radiation: String = "",
    val evolution: String = ""
) : Serializable {
    companion object {
        /**
         * Pins the serialization version checked when instances are deserialized.
         */
        const val serialVersionUID: Long = 1L
    }
}
