/*
 * Holds one recorded lesion: its place on the body model, lesion types and severity, mechanisms,
 * pain and neurovascular assessments, interventions, photos and audit fields. Every property has a
 * default, so a lesion can be built empty and filled via copy(); for Java serialization to
 * succeed, the nested element types must be serializable too.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

data class TraumaDetailedLesion(
    val id: String = UUID.randomUUID().toString(),
    val legacySourceId: Long? = null,
    val anatomicalRegionId: String = "",
    val anatomicalLabel: String = "",
    val parentRegion: String = "",
    val side: String = "",
    val viewOrientation: String = "",
    val modelCoordinates: List<Float> = emptyList(),
    val lesionTypes: List<String> = emptyList(),
    val customLesion: String = "",
    val severity: String = "",
    val mechanisms: List<String> = emptyList(),
    val customMechanism: String = "",
    val painAssessments: List<TraumaPainAssessment> = emptyList(),
    val circumstances: String = "",
    val description: String = "",
    val crewObservations: String = "",
    val receiverComment: String = "",
    val neurovascularAssessments: List<TraumaNeurovascularAssessment> = emptyList(),
    val interventions: List<TraumaIntervention> = emptyList(),
    val photos: List<PhotoItem> = emptyList(),
    val createdAt: String = "",
    val updatedAt: String = "",
    val createdBy: String = "",
) : Serializable {
    companion object {
        /**
         * Pinned so deserialization accepts stored instances only while this value matches.
         */
        const val serialVersionUID: Long = 1L
    }
}
