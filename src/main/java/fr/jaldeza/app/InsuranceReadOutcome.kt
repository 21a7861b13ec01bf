/*
 * Bundles a `BulletinAdministration` with three detection flags, all false by default.
 */
package fr.jaldeza.app

data class InsuranceReadOutcome(
    val administration: BulletinAdministration = BulletinAdministration(),
    val readable: Boolean = false,
    val codeDetected: Boolean = false,
    val interAmcDetected: Boolean = false
)
