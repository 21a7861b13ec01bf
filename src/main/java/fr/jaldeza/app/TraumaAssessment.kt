package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

data class TraumaAssessment(
    val id: String = UUID.randomUUID().toString(),
    val missionId: String = "",
    val createdAt: String = "",
    val updatedAt: String = "",
    val createdBy: String = "",
    val lesions: List<TraumaDetailedLesion> = emptyList(),
    val revision: Long = 0
) : Serializable {
    companion object { const val serialVersionUID = 1L }
}
