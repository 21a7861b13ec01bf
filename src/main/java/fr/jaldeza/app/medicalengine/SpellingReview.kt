package fr.jaldeza.app.medicalengine

/**
 * Résultat d'une suggestion d'orthographe à valider.
 */
data class SpellingReview(
    val original: String,
    val proposed: String,
    val replacements: List<Pair<String, String>>
) {
    val hasChanges: Boolean
        get() = original != proposed
}
