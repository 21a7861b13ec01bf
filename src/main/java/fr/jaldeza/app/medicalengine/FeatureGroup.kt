/*
 * Names two feature groups, whose ordinals are 0 and 1 in declaration order.
 */
package fr.jaldeza.app.medicalengine

enum class FeatureGroup {
    DOCUMENTATION_ASSISTANT,
    CLINICAL_DECISION_SUPPORT
}
