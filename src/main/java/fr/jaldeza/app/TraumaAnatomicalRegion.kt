package fr.jaldeza.app

/** Anatomical region for trauma assessment, with the sides it allows. */
data class TraumaAnatomicalRegion(
    val id: String,
    val label: String,
    val parent: String,
    val allowedSides: List<String> = TRAUMA_SIDES
)
