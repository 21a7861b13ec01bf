package fr.jaldeza.app

import java.text.Normalizer

/** Texte libre ramené en minuscules sans accents, les parties non vides jointes par un espace. */
fun normalizedClinicalText(vararg parts: String): String =
    Normalizer.normalize(parts.filter { it.isNotBlank() }.joinToString(" ").lowercase(), Normalizer.Form.NFD)
        .replace(Regex("\\p{Mn}+"), "")
        .replace('’', '\'')

private val clinicalNegations = listOf("pas de", "pas d'", "sans", "aucun", "aucune", "absence de", "absence d'", "non", "ni", "nie")

/** Vrai si l'un des termes figure dans le texte sans être nié dans sa proposition (« pas de diabète » ne compte pas). */
fun containsNonNegatedClinicalTerm(text: String, vararg terms: String): Boolean {
    val normalized = normalizedClinicalText(text)
    return terms.any { term ->
        Regex("(?<![\\p{L}\\d])${Regex.escape(normalizedClinicalText(term))}(?![\\p{L}\\d])").findAll(normalized).any { match ->
            val clause = normalized.substring(0, match.range.first).split(Regex("[.,;:\\n()]|\\bmais\\b")).last()
            clinicalNegations.none { Regex("(?<![\\p{L}])${Regex.escape(it)}(?![\\p{L}])").containsMatchIn(clause) }
        }
    }
}

/** Réponses d'un MultiChoiceGroup, enregistrées jointes par « , ». */
fun splitChoices(value: String): List<String> = value.split(", ").filter { it.isNotBlank() }

fun legEdemaValue(bilan: BilanData, key: String): String = bilan.legEdema[key].orEmpty()

fun buildClinicalPatientContext(bilan: BilanData): ClinicalPatientContext {
    val ageMonths = calculateAgeInMonths(bilan.dateNaissance)
    return ClinicalPatientContext(
        ageMonths = ageMonths,
        ageYears = ageMonths?.div(12),
        sex = "",
        weightKg = bilan.poids.replace(',', '.').toDoubleOrNull(),
        heightCm = null,
        bodyMassIndex = null,
        acuteText = normalizedClinicalText(bilan.motif, bilan.pleEvenement, bilan.signesVigilance),
        historyText = normalizedClinicalText(bilan.antecedents, bilan.plePasseMedical),
        treatmentText = normalizedClinicalText(bilan.traitements, bilan.pleTraitements),
        allergyText = normalizedClinicalText(bilan.allergies),
        vitalReasons = emptyList(),
        medicationContexts = emptyList(),
        obstetricContext = bilan.gynecoGrossessePossible == "Oui"
    )
}
