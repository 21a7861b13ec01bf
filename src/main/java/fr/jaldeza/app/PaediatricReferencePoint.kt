package fr.jaldeza.app

private data class PaediatricReferencePoint(
    val ageMonths: Int,
    val systolicBloodPressure: VitalRange,
    val pulse: VitalRange,
    val respiratoryRate: VitalRange
)
