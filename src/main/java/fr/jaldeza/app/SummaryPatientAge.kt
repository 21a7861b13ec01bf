/*
 * Turns loosely formatted date strings into dd/MM/uuuu and derives a French age label from a birth
 * date and an intervention date. The age path passes both texts through normalizeAmbuDate and then
 * parses the result strictly. An empty or unparseable value, a birth after the intervention, or
 * more than 150 years all yield "Non renseigné".
 */
package fr.jaldeza.app

import java.time.Instant
import java.time.LocalDate
import java.time.Period
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.time.temporal.ChronoUnit

internal fun summaryPatientAge(bilan: BilanData): String = summaryPatientAge(bilan.dateNaissance, bilan.date)

/**
 * Strict patterns are tried first, then regex fallbacks, and "" is returned when nothing matches.
 */
internal fun normalizeAmbuDate(raw: String): String {
    val value = raw.trim()
    if (value.isBlank()) return ""

    val displayFormatter = DateTimeFormatter.ofPattern("dd/MM/uuuu")
    fun parseStrict(pattern: String): LocalDate? =
        runCatching {
            LocalDate.parse(
                value,
                DateTimeFormatter.ofPattern(pattern).withResolverStyle(ResolverStyle.STRICT),
            )
        }.getOrNull()

    // STRICT with uuuu rejects impossible dates, so 31/02/2024 fails here. It then matches the
    // day-first regex below, where LocalDate.of throws and "" is returned.
    parseStrict("dd/MM/uuuu")?.let { return it.format(displayFormatter) }
    parseStrict("dd-MM-uuuu")?.let { return it.format(displayFormatter) }
    parseStrict("dd.MM.uuuu")?.let { return it.format(displayFormatter) }
    runCatching {
        LocalDate.parse(value, DateTimeFormatter.BASIC_ISO_DATE.withResolverStyle(ResolverStyle.STRICT))
    }.getOrNull()?.let { return it.format(displayFormatter) }

    // Handles an ISO date with an optional time, e.g. "2024-03-05T10:00" gives "05/03/2024". An
    // invalid day returns "" without trying the later patterns.
    val iso = Regex("""^(\d{4})-(\d{2})-(\d{2})(?:[Tt ].*)?$""").matchEntire(value)
    if (iso != null) {
        return runCatching {
            LocalDate.of(iso.groupValues[1].toInt(), iso.groupValues[2].toInt(), iso.groupValues[3].toInt())
                .format(displayFormatter)
        }.getOrDefault("")
    }

    // Handles a day-first date with a /, ., space or - separator and an optional time, e.g.
    // "05.03.2024 08:15".
    val legacyWithTime = Regex("""^(\d{2})[/. -](\d{2})[/. -](\d{4})(?:[ Tt].*)?$""").matchEntire(value)
    if (legacyWithTime != null) {
        return runCatching {
            LocalDate.of(
                legacyWithTime.groupValues[3].toInt(),
                legacyWithTime.groupValues[2].toInt(),
                legacyWithTime.groupValues[1].toInt(),
            ).format(displayFormatter)
        }.getOrDefault("")
    }

    // Reads epoch milliseconds and ignores any offset suffix; the date is taken in UTC.
    val microsoftJson = Regex("""^/Date\((-?\d+)(?:[+-]\d{4})?\)/$""").matchEntire(value)
    if (microsoftJson != null) {
        val ms = microsoftJson.groupValues.getOrNull(1)?.toLongOrNull()
        if (ms != null) {
            return runCatching {
                Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate().format(displayFormatter)
            }.getOrDefault("")
        }
    }

    return ""
}

internal fun summaryPatientAge(birthText: String, interventionText: String): String {
    val formatter = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT)
    val birth = runCatching {
        LocalDate.parse(normalizeAmbuDate(birthText), formatter)
    }.getOrNull() ?: return "Non renseigné"
    if (interventionText.isBlank()) return "Non renseigné"

    val intervention = runCatching {
        LocalDate.parse(normalizeAmbuDate(interventionText), formatter)
    }.getOrNull() ?: return "Non renseigné"
    if (birth.isAfter(intervention)) return "Non renseigné"

    val period = Period.between(birth, intervention)
    if (period.years > 150) return "Non renseigné"

    // For example, birth 10/01/2023 and intervention 05/03/2024 give 1 year, 1 month and 24 days,
    // shown as "13 mois". A gap of 0 or 1 day uses "jour".
    return when {
        period.years >= 2 -> "${period.years} ans"
        period.toTotalMonths() >= 1 -> "${period.toTotalMonths()} mois"
        else -> {
            val days = ChronoUnit.DAYS.between(birth, intervention)
            "$days ${if (days <= 1) "jour" else "jours"}"
        }
    }
}
