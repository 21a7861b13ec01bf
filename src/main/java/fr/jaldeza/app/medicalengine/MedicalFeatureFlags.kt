/*
 * Feature switches for the medical engine; defaults turn on documentation, medication
 * normalization and shadow rules, and turn off the other four.
 */
package fr.jaldeza.app.medicalengine

data class MedicalFeatureFlags(
    val documentationAssistant: Boolean = true,
    val medicationNormalization: Boolean = true,
    val clinicalDecisionSupport: Boolean = false,
    val clinicalScores: Boolean = false,
    val advancedFusion: Boolean = false,
    val generativeClinicalConclusions: Boolean = false,
    val shadowClinicalRules: Boolean = true,
)
