/*
 * Stateless transform that returns a copy of the assessment with nombreCrises emptied.
 */
package fr.jaldeza.app

internal object ConvulsionScreenConvulsionScreenClosure1x6x1 : (ConvulsionAssessment) -> ConvulsionAssessment {
    override fun invoke(it: ConvulsionAssessment): ConvulsionAssessment = it.copy(nombreCrises = "")
}
