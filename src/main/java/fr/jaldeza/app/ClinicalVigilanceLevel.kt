/*
 * Three vigilance levels; declaration order gives ordinals INFORMATION 0, ORANGE 1, RED 2.
 */
package fr.jaldeza.app

enum class ClinicalVigilanceLevel {
    INFORMATION,
    ORANGE,
    RED
}
