/*
 * Rebuilds a medical entry under a corrected category, clearing medication-only fields and
 * flagging the result for review.
 */
package fr.jaldeza.app

internal fun reclassifyMedicalEntry(
    item: MedicalDocumentEntry,
    category: MedicalDocumentCategory,
): MedicalDocumentEntry {
    // Only MEDICATION keeps name, dose, route, frequency and duration; any other category blanks
    // them.
    val normalized = if (category == MedicalDocumentCategory.MEDICATION) item else item.copy(
        medicationName = "",
        dose = "",
        route = "",
        frequency = "",
        duration = "",
    )
    // Every category except OTHER is marked uncertain with a prompt to check the original; OTHER
    // clears both flag and reason.
    return normalized.copy(
        category = category,
        uncertain = category != MedicalDocumentCategory.OTHER,
        uncertaintyReason = if (category == MedicalDocumentCategory.OTHER) {
            ""
        } else {
            "Rubrique corrigée : vérifier cette information sur le document original."
        },
    )
}
