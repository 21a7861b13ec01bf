/*
 * Three age groups, each carrying its label in displayName.
 */
package fr.jaldeza.app

enum class PatientAgeGroup(val displayName: String) { NOURRISSON("Nourrisson"), ENFANT("Enfant"), ADULTE("Adulte") }
