/*
 * Holds one immutable vehicle material check record: crew and vehicle details, checklist items,
 * per-key usage counts, oxygen readings kept as text, and device test statuses that default to a
 * not-checked label.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

/**
 * Every property has a default, so a no-argument call creates a new instance with a fresh random
 * UUID and a creation time from currentDateTime.
 */
data class OperationalMaterialControl(
    val id: String = UUID.randomUUID().toString(),
    val createdAt: String = currentDateTime(),
    val serviceId: String = "",
    val vehicle: String = "",
    val registration: String = "",
    val profile: String = "ASSU \u2014 cat\u00e9gorie A / type B \u2014 r\u00e9glementation fran\u00e7aise",
    val crew: String = "",
    val items: List<OperationalMaterialItem> = emptyList(),
    val serviceUsage: Map<String, Int> = emptyMap(),
    val oxygenMainPressure: String = "",
    val oxygenBackupPressure: String = "",
    val oxygenThreshold: String = "",
    val oxygenMainWaterCapacityLitres: String? = null,
    val oxygenBackupWaterCapacityLitres: String? = null,
    val oxygenAvailableVerified: Boolean = false,
    val oxygenFlow15LitresVerified: Boolean = false,
    val dsaAutoTest: String = "Non contrôlé",
    val dsaElectrodesExpiration: String = "",
    val ecgTechnicalTest: String = "Non contrôlé",
    val tabletTechnicalTest: String = "Non contrôlé",
    val observations: String = "",
    val validatedAt: String = "",
    val validatedBy: String = ""
) : Serializable {
    companion object {
        /**
         * A fixed value lets Java serialization read stored instances after compatible changes to
         * the class.
         */
        const val serialVersionUID = 1L
    }
}
