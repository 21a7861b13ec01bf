/*
 * Classifies a report's transport as no-transport, SMUR or normal, and derives display labels and
 * a closure check from that class. Free text is accent-stripped and lowercased before keyword
 * matching. The active flags on BilanData outrank the transport text, and SMUR can also come from
 * the selected reinforcement types.
 */
@file:JvmName("TransportOutcomeKt")

package fr.jaldeza.app

import java.text.Normalizer

/**
 * NFD splits accented letters into base plus combining mark, so removing marks lets "Laissé" match
 * "laisse".
 */
private fun normalizedOutcome(value: String): String =
    Normalizer.normalize(value, Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "")
        .lowercase()

/**
 * Keyword recognition for transport labels; an unrecognized value stays NORMAL.
 */
internal fun transportOutcome(value: String): TransportOutcome {
    val normalized = normalizedOutcome(value)
    return when {
        "laisse sur place" in normalized ||
            "laisser sur place" in normalized ||
            "patient absent" in normalized ||
            "sans transport" in normalized -> TransportOutcome.NO_TRANSPORT
        // Word boundaries stop "smur" matching inside a longer word; the no-transport keywords are
        // tested first, so they win when both appear.
        Regex("\\bsmur\\b").containsMatchIn(normalized) -> TransportOutcome.SMUR
        else -> TransportOutcome.NORMAL
    }
}

// Reinforcement types are kept as one text, joined by ", ".
internal fun reinforcementTypeSelected(types: String, type: String): Boolean =
    types.split(", ").any { it.trim().equals(type, ignoreCase = true) }

internal fun bilanTransportOutcome(bilan: BilanData): TransportOutcome = when {
    bilan.patientAbsentActif || bilan.refusTransportActif -> TransportOutcome.NO_TRANSPORT
    transportOutcome(bilan.moyenTransport) == TransportOutcome.NO_TRANSPORT ->
        TransportOutcome.NO_TRANSPORT
    // SMUR can come from the reinforcement request alone, even when the transport text has no SMUR
    // keyword.
    transportOutcome(bilan.moyenTransport) == TransportOutcome.SMUR ||
        (bilan.demandeRenfortActive &&
            reinforcementTypeSelected(bilan.demandeRenfortTypes, "SMUR")) -> TransportOutcome.SMUR
    else -> TransportOutcome.NORMAL
}

internal fun bilanTransportLabel(bilan: BilanData): String = when {
    bilan.patientAbsentActif -> "PATIENT ABSENT / SANS TRANSPORT"
    bilan.refusTransportActif -> "LAISSÉ SUR PLACE"
    // The SMUR suffix is added only when SMUR comes from the reinforcement; a blank transport
    // yields just "SMUR".
    bilanTransportOutcome(bilan) == TransportOutcome.SMUR &&
        transportOutcome(bilan.moyenTransport) != TransportOutcome.SMUR ->
        listOf(bilan.moyenTransport, "SMUR").filter { it.isNotBlank() }.joinToString(" • ")
    else -> bilan.moyenTransport
}

internal fun refreshedRouteTransportLabel(existing: String, bilan: BilanData): String {
    if (bilanTransportOutcome(bilan) == TransportOutcome.NO_TRANSPORT) {
        return bilanTransportLabel(bilan)
    }
    // Example: "VSL • SMUR" becomes "VSL", and " • SMUR" is added back only while the outcome is
    // still SMUR, so the suffix never doubles.
    val transport = existing.removeSuffix(" • SMUR").ifBlank { bilanTransportLabel(bilan) }
    return if (bilanTransportOutcome(bilan) == TransportOutcome.SMUR &&
        transportOutcome(transport) != TransportOutcome.SMUR
    ) "$transport • SMUR" else transport
}

/**
 * Null when there is no transport or the arrival time is filled in.
 */
internal fun bureauTransportClosureError(bilan: BilanData): String? =
    if (bilanTransportOutcome(bilan) != TransportOutcome.NO_TRANSPORT &&
        bilan.heureArriveeHopital.isBlank()
    ) "Heure d'arrivée / dépose à renseigner dans la chronologie avant l'envoi au Bureau." else null
