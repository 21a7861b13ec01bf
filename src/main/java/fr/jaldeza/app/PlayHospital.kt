package fr.jaldeza.app

private data class PlayHospital(
    val id: String,
    val name: String,
    val address: String,
)
