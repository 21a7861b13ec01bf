/*
 * Pairs a BilanData snapshot with the Long value at that marks it.
 */
package fr.jaldeza.app

internal data class DraftRevision(val at: Long, val bilan: BilanData)
