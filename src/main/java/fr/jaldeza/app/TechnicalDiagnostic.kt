package fr.jaldeza.app

private data class TechnicalDiagnostic(
    val level: DiagnosticLevel,
    val title: String,
    val detail: String,
)
