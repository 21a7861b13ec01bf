/*
 * Stores mission reasons as one text joined by " • ". Parts are matched against the fixed choice
 * list case-insensitively, and free-text parts that match no choice are kept as written.
 */
package fr.jaldeza.app

val MISSION_REASON_CHOICES: List<String> = listOf(
    "Douleur thoracique",
    "Chute",
    "Malaise",
    "Difficulté respiratoire",
    "Douleur abdominale",
    "Traumatisme",
    "Fièvre",
    "Saignement",
    "Trouble neurologique",
    "Convulsion",
    "Obstruction des voies aériennes",
    "Brûlure",
    "Intoxication / fumées",
    "Confusion / agitation",
    "Atteinte oculaire",
    "Problème pédiatrique"
)

/**
 * Parts that match no choice are dropped, so "chute • autre" yields {"Chute"}.
 */
fun selectedMissionReasons(text: String): Set<String> =
    text.split(" • ")
        .mapNotNull { part -> MISSION_REASON_CHOICES.firstOrNull { it.equals(part.trim(), ignoreCase = true) } }
        .toSet()

fun withMissionReasonSelection(text: String, requested: Set<String>): String {
    val ordered = MISSION_REASON_CHOICES.filter { it in requested }
    // Blank text starts from no parts, because splitting it would leave one empty unknown part.
    val parts = if (text.isBlank()) {
        mutableListOf()
    } else {
        text.split(" • ")
            .filter { part ->
                val known = MISSION_REASON_CHOICES.firstOrNull { it.equals(part.trim(), ignoreCase = true) }
                // Free text is always kept. A known reason stays in its existing spelling only if
                // it is still requested.
                known == null || known in ordered
            }
            .toMutableList()
    }
    // Known reasons already present in the text, in their canonical spelling
    val present = parts
        .mapNotNull { part -> MISSION_REASON_CHOICES.firstOrNull { it.equals(part.trim(), ignoreCase = true) } }
        .toSet()
    // Requested reasons not yet present are appended in list order, so "autre • chute" with
    // {Fièvre, Chute} becomes "autre • chute • Fièvre".
    val missing = ordered.filter { reason -> reason !in present }
    parts.addAll(missing)
    return parts.joinToString(" • ")
}
