/*
 * Six fixed clinical context categories as plain enum constants, with no attached data.
 */
package fr.jaldeza.app

enum class ClinicalContextKind { CARDIAC, RESPIRATORY, METABOLIC, BLEEDING, ALLERGIC, INFECTIOUS }
