/*
 * Serializable record of one vehicle check: who, which vehicle and crew, a pass flag per inspected
 * item, free-text observations and who validated it. Every field has a default, so an empty check
 * can be created without arguments.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

data class OperationalVehicleControl(
    val id: String = UUID.randomUUID().toString(),
    val createdAt: String = currentDateTime(),
    val serviceId: String = "",
    val vehicle: String = "",
    val registration: String = "",
    val crew: String = "",
    val documents: Boolean = false,
    val lights: Boolean = false,
    val warningLights: Boolean = false,
    val siren: Boolean = false,
    val tires: Boolean = false,
    val fuel: Boolean = false,
    val cleanliness: Boolean = false,
    val bodywork: Boolean = false,
    val observations: String = "",
    val validatedAt: String = "",
    val validatedBy: String = ""
) : Serializable {
    companion object {
        /**
         * Java serialization matches stored instances against this fixed version, so changing the
         * fields incompatibly requires changing it.
         */
        const val serialVersionUID = 1L
    }
}
