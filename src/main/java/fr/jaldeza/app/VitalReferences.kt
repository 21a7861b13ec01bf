package fr.jaldeza.app

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

// Repères pédiatriques usuels (APLS) ; le dernier point dont l'âge est atteint s'applique.
private val paediatricReferencePoints = listOf(
    PaediatricReferencePoint(0, VitalRange(70.0, 90.0), VitalRange(110.0, 160.0), VitalRange(30.0, 40.0)),
    PaediatricReferencePoint(12, VitalRange(80.0, 95.0), VitalRange(100.0, 150.0), VitalRange(25.0, 35.0)),
    PaediatricReferencePoint(24, VitalRange(80.0, 100.0), VitalRange(95.0, 140.0), VitalRange(25.0, 30.0)),
    PaediatricReferencePoint(60, VitalRange(90.0, 110.0), VitalRange(80.0, 120.0), VitalRange(20.0, 25.0)),
    PaediatricReferencePoint(144, VitalRange(100.0, 120.0), VitalRange(60.0, 100.0), VitalRange(15.0, 20.0)),
    PaediatricReferencePoint(216, VitalRange(90.0, 140.0), VitalRange(60.0, 100.0), VitalRange(12.0, 20.0)),
)

/** Âge en mois révolus à la date du jour ; null si la date de naissance est absente ou invalide. */
fun calculateAgeInMonths(dateNaissance: String, today: LocalDate = LocalDate.now()): Int? {
    val birth = runCatching {
        LocalDate.parse(normalizeAmbuDate(dateNaissance), DateTimeFormatter.ofPattern("dd/MM/uuuu"))
    }.getOrNull() ?: return null
    // Whole months: born 15/01/2020, on 14/03/2020 this gives 1. A birth date in the future gives
    // a negative count, which becomes null.
    return ChronoUnit.MONTHS.between(birth, today).toInt().takeIf { it >= 0 }
}

fun patientAgeGroup(ageMonths: Int?): PatientAgeGroup = when {
    // 216 months is 18 years. An unknown age counts as adult.
    ageMonths == null || ageMonths >= 216 -> PatientAgeGroup.ADULTE
    ageMonths < 24 -> PatientAgeGroup.NOURRISSON
    else -> PatientAgeGroup.ENFANT
}

/** Plage de référence d'une constante pour l'âge ; l'adulte sert de repère si l'âge est inconnu. */
fun vitalReferenceRange(reference: VitalReference, ageMonths: Int?): VitalRange {
    // The last point whose age is reached applies: 30 months uses the 24-month point. A null age
    // uses 216, the adult point.
    val point = paediatricReferencePoints.last { it.ageMonths <= (ageMonths ?: 216) }
    return when (reference) {
        VitalReference.PULSE -> point.pulse
        VitalReference.SYSTOLIC_BLOOD_PRESSURE -> point.systolicBloodPressure
        VitalReference.RESPIRATORY_RATE -> point.respiratoryRate
        VitalReference.OXYGEN_SATURATION -> VitalRange(94.0, 100.0)
        VitalReference.TEMPERATURE -> VitalRange(36.0, 38.0)
    }
}

/** Vrai si la valeur saisie (la systolique pour une tension) sort du repère de l'âge. */
fun isOutsideAgeBasedReference(reference: VitalReference, value: String, ageMonths: Int?): Boolean {
    // Only digits and dots are kept, so "38,5°" reads 38.5. A minus sign is dropped too.
    val number = if (reference == VitalReference.SYSTOLIC_BLOOD_PRESSURE) clinicalBloodPressureValues(value)?.systolic
    else value.replace(',', '.').filter { it.isDigit() || it == '.' }.toDoubleOrNull()
    val range = vitalReferenceRange(reference, ageMonths)
    // An unreadable value is never flagged.
    return number != null && (number < range.minimum || number > range.maximum)
}

/** "120/80", "12/8" (cmHg) ou "120" → valeurs en mmHg ; null si rien n'est lisible. */
fun clinicalBloodPressureValues(text: String): BloodPressureValues? {
    val parts = text.split('/', '-').map { it.trim().replace(',', '.').toDoubleOrNull() }
    val systolic = parts.getOrNull(0) ?: return null
    val diastolic = parts.getOrNull(1)
    // A systolic below 30 is taken as cmHg and multiplied by ten: "12/8" gives 120.0/80.0, and
    // "120" gives 120.0 with no diastolic.
    val factor = if (systolic < 30) 10.0 else 1.0
    return BloodPressureValues(systolic * factor, diastolic?.times(factor))
}

/** La tension retenue pour l'analyse : celle du bilan, sinon la dernière prise de la série. */
fun bloodPressureForClinicalAnalysis(bilan: BilanData): String = bilan.tension.ifBlank {
    bilan.vitalSnapshots.lastOrNull { it.tension.isNotBlank() }?.tension.orEmpty()
}

fun ketonaemiaLevel(value: String): KetonaemiaLevel? {
    val mmol = value.replace(',', '.').trim().toDoubleOrNull() ?: return null
    return when {
        mmol < 0.6 -> KetonaemiaLevel.NORMAL
        mmol < 1.5 -> KetonaemiaLevel.SLIGHTLY_HIGH
        // Bounds: 0.6 is SLIGHTLY_HIGH, 1.5 and 3.0 are DKA_RISK, and 3.1 is VERY_HIGH.
        mmol <= 3.0 -> KetonaemiaLevel.DKA_RISK
        else -> KetonaemiaLevel.VERY_HIGH
    }
}
