/*
 * Normal systolic pressure, pulse and breathing-rate ranges for a child at one age in months.
 */
package fr.jaldeza.app

internal data class PaediatricReferencePoint(
    val ageMonths: Int,
    val systolicBloodPressure: VitalRange,
    val pulse: VitalRange,
    val respiratoryRate: VitalRange
)
