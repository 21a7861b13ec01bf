/*
 * One trend sample: a Long `at` paired with a Float value that may be null.
 */
package fr.jaldeza.app

data class TrendPoint(val at: Long, val value: Float?)
