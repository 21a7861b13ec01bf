/*
 * Groups the three strings appel, priseEnCharge and deposee into one record compared by value.
 */
package fr.jaldeza.app

internal data class RecoveredRouteTimes(
    val appel: String = "",
    val priseEnCharge: String = "",
    val deposee: String = ""
)
