package fr.jaldeza.app

internal fun reclassifyMedicalEntry(
    item: MedicalDocumentEntry,
    category: MedicalDocumentCategory,
): MedicalDocumentEntry {
    val normalized = if (category == MedicalDocumentCategory.MEDICATION) item else item.copy(
        label = "",
        rawText = "",
        normalizedText = "",
        unit = "",
        comment = "",
    )
    return normalized.copy(
        category = category,
        needsVerification = category != MedicalDocumentCategory.OTHER,
        correctionNote = if (category == MedicalDocumentCategory.OTHER) {
            ""
        } else {
            "Rubrique corrigée : vérifier cette information sur le document original."
        },
    )
}
