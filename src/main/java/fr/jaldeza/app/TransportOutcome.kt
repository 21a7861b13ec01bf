package fr.jaldeza.app

/**
 * Transport/disposition classification with its PDF and screen colours.
 */
internal enum class TransportOutcome(val pdfColor: Int, val screenColor: Long) {
    NORMAL(0xFF1B2733.toInt(), 0xFF6FC3FF),
    SMUR(0xFFB45309.toInt(), 0xFFFFB74D),
    NO_TRANSPORT(0xFF16733C.toInt(), 0xFF81C784)
}
