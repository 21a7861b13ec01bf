package fr.jaldeza.app

internal class PatientAbsentFlowPatientAbsentScreenClosure1x9x1(
    private val value: String,
    private val bilan: BilanData,
    private val onChange: (BilanData) -> Unit,
) : () -> Unit {
    override fun invoke() {
        patientAbsentEdit(bilan, onChange, change = { current ->
            // Answering "Oui" fills in the regulation time with the current time if it is still empty
            current.copy(regulationInformee = value, heureRegulation = when {
                value != "Oui" -> current.heureRegulation
                current.heureRegulation.isNotBlank() -> current.heureRegulation
                else -> patientAbsentNowTime()
            })
        })
    }
}
