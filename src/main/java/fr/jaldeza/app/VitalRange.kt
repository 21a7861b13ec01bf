/*
 * Pairs a minimum and a maximum Double; nothing enforces an order between them.
 */
package fr.jaldeza.app

data class VitalRange(val minimum: Double, val maximum: Double)
