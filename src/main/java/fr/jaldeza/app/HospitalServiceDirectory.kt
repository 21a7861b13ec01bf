package fr.jaldeza.app

data class HospitalServiceDirectory(
    val hospital: String,
    val services: List<String>,
    val sources: List<String>,
)
