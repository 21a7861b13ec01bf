package fr.jaldeza.app

import java.io.Serializable

data class HydrationAssessment(
    val intake: String = "", val lastDrink: String = "", val losses: String = "",
    val urine: String = "", val lastUrine: String = "", val thirst: String = "",
    val dryMouth: String = "", val dizziness: String = "", val previousWeight: String = "",
    val infantSigns: String = "", val fluidRestriction: String = "", val observations: String = "",
) : Serializable {
    companion object { const val serialVersionUID = 1L }
}
