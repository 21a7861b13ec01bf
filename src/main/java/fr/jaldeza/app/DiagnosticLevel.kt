/*
 * Three diagnostic levels, declared OK, WARNING, ERROR, so ordinal comparisons follow that order.
 */
package fr.jaldeza.app

internal enum class DiagnosticLevel { OK, WARNING, ERROR }
