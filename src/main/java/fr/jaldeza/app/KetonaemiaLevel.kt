/*
 * Ketonaemia readings grouped into four named levels, from normal to very high.
 */
package fr.jaldeza.app

enum class KetonaemiaLevel {
    NORMAL,
    SLIGHTLY_HIGH,
    DKA_RISK,
    VERY_HIGH
}
