/*
 * Holds one reading's systolic and diastolic values, each of which may be null.
 */
package fr.jaldeza.app

data class BloodPressureValues(val systolic: Double?, val diastolic: Double?)
