/*
 * Holds a mission's trauma assessment as an immutable list of detailed lesions with a revision
 * counter, and provides pure functions that return changed copies. Update and remove compare the
 * caller's expected revision first and raise it by one on any change, so an edit based on a stale
 * read fails with IllegalArgumentException. Legacy lesion lists convert into an assessment with
 * predictable ids.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

/**
 * revision starts at 0 and is the value the update and remove functions compare against
 * expectedRevision.
 */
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

fun migrateLegacyTrauma(legacy: List<TraumaLesion>, missionId: String): TraumaAssessment {
    // Ids combine the legacy id with the list index, so two legacy entries sharing id "a" become
    // "legacy:a:0" and "legacy:a:1"; a blank type gives an empty lesionTypes list.
    val lesions = legacy.mapIndexed { i, l ->
        TraumaDetailedLesion(
            id = "legacy:${l.id}:$i", legacySourceId = l.id, anatomicalLabel = l.zone, lesionTypes = listOf(l.type).filter { it.isNotBlank() }, severity = l.severite, description = l.description,
            interventions = if (l.soins.isEmpty() && l.autreSoin.isBlank()) emptyList() else listOf(TraumaIntervention("legacy:${l.id}:$i:care", types = l.soins, notes = l.autreSoin))
        )
    }
    return TraumaAssessment(id = "legacy:$missionId", missionId = missionId, lesions = lesions)
}

fun updateTraumaLesion(assessment: TraumaAssessment, lesion: TraumaDetailedLesion, expectedRevision: Long, at: String): TraumaAssessment {
    require(assessment.revision == expectedRevision) { "Le bilan a changé : relire la lésion avant de modifier." }
    require(lesion.id.isNotBlank())
    // A null score passes, while a score of 11 fails.
    lesion.painAssessments.forEach { pain -> pain.score?.let { require(it in 0..10) { "EVA attendue entre 0 et 10." } } }
    // Coordinates must be either empty or exactly three finite numbers.
    lesion.modelCoordinates.takeIf { it.isNotEmpty() }?.let { coords ->
        require(coords.size == 3 && coords.all { it.isFinite() })
    }
    // Checks the stored list rather than the incoming lesion, so an assessment already holding
    // duplicate ids is rejected.
    require(assessment.lesions.map { it.id }.distinct().size == assessment.lesions.size)
    val updated = lesion.copy(updatedAt = at)
    // A matching id is replaced in place, keeping order; an unknown id is appended at the end.
    val newLesions = if (assessment.lesions.any { it.id == lesion.id }) assessment.lesions.map { if (it.id == lesion.id) updated else it } else assessment.lesions + updated
    return assessment.copy(lesions = newLesions, revision = assessment.revision + 1, updatedAt = at)
}

fun removeTraumaLesion(assessment: TraumaAssessment, id: String, confirmed: Boolean, expectedRevision: Long, at: String): TraumaAssessment {
    // An unconfirmed removal returns early, before the revision check.
    if (!confirmed) return assessment
    require(assessment.revision == expectedRevision) { "Le bilan a changé : relire avant de supprimer." }
    if (assessment.lesions.isEmpty()) return assessment
    // An unknown id returns the same assessment without raising the revision.
    return if (assessment.lesions.any { it.id == id }) assessment.copy(lesions = assessment.lesions.filterNot { it.id == id }, revision = assessment.revision + 1, updatedAt = at) else assessment
}

// The copy gets a new id and starts without pain scores, care, photos or model position.
fun duplicateTraumaLesion(source: TraumaDetailedLesion, author: String, at: String): TraumaDetailedLesion = source.copy(id = UUID.randomUUID().toString(), legacySourceId = null, painAssessments = emptyList(), interventions = emptyList(), photos = emptyList(), modelCoordinates = emptyList(), createdAt = at, updatedAt = at, createdBy = author)

fun toggleTraumaPhotoAssociation(lesion: TraumaDetailedLesion, photo: PhotoItem): TraumaDetailedLesion {
    val photos = lesion.photos
    // Matching by path makes this a toggle: a linked photo is removed, otherwise it is appended.
    return lesion.copy(photos = if (photos.any { it.path == photo.path }) photos.filterNot { it.path == photo.path } else (photos + photo).distinctBy { it.path })
}
