/*
 * Filters and sorts scanned clinical text by comparing lines through a shared normalised key:
 * lowercased, accents stripped, other symbols turned into spaces. Screen noise such as device
 * brands, navigation labels, weather and bare numbers is rejected. Lines about smoking, weight,
 * inactivity or alcohol count as risk factors unless they are negated, about family, or name a
 * disease. Lifestyle notes add their new risk factors to the comorbidity history, and field scans
 * are routed by label before local classification.
 */
package fr.jaldeza.app

import java.util.Locale

// Normalised comparison key: lowercased, decomposed and cleaned up, then trimmed.
private fun relevanceKey(text: String): String =
    text.lowercase(Locale.FRANCE)
        .let { java.text.Normalizer.normalize(it, java.text.Normalizer.Form.NFD) }
        .replace("\\p{M}+".toRegex(), "")
        .replace("[^a-z0-9]+".toRegex(), " ")
        .trim()

fun isMedicalScanInterfaceLine(text: String): Boolean {
    val key = relevanceKey(text)
    // Three checks: an exact-match list, bare numbers of up to three digits or a time-like pair
    // such as "14:30" keyed as "14 30", and known status prefixes.
    return key in setOf(
        "samsung", "dell", "lenovo", "acer", "asus", "hp", "windows", "microsoft",
        "android", "page precedente", "page suivante", "zones libres", "plan de soins",
        "constantes", "prises en charge", "prise en charge", "elements a traiter",
        "elements a tra", "rechercher", "q rechercher", "accueil", "retour",
        "imprimer", "fermer", "menu", "brouillon", "chronologie", "ensoleille",
        "nuageux", "meteo"
    ) || key.matches("^(?:[0-9]{1,2} [0-9]{2}|[0-9]{1,3})$".toRegex()) ||
        key.contains("^(?:scanner du texte|bilan en cours|assistant actif|heure d appel)\\b".toRegex())
}

fun isDocumentedRiskFactor(text: String): Boolean {
    val key = relevanceKey(text)
    // A habit followed only by a negative, such as "Tabac : non" keyed as "tabac non", is rejected
    // before the wider search.
    if (key.matches("^(?:tabac|tabagisme|surpoids|obesite) (?:non|neant|absent|absente|jamais|0)$".toRegex())) return false
    // Negations and family members exclude the line, so both "pas de tabac" and "père fumeur" give
    // false.
    if (key.contains("\\b(?:non fumeur|non fumeuse|ne fume pas|pas de|sans|absence|aucun|aucune|inconnu|inconnue|non renseigne|exclu|exclue|prevention|risque de|pere|mere|conjoint|epouse|epoux)\\b".toRegex())) return false
    // Named diseases exclude the line even when it also mentions smoking or weight.
    if (key.contains("\\b(?:bpco|bronchopneumopathie|pancreatite|cancer|insuffisance|arteriopathie|ischemie|thrombose|stenose)\\b".toRegex())) return false
    return key.contains("\\b(?:surpoids|obesite|obese|tabagisme|tabagique|tabac|fumeur|fumeuse|fume|sedentarite|sedentaire|alcoolisme|ethylisme)\\b".toRegex())
}

/**
 * Lines that are equal under the key count once, so "Diabète" and "- diabete" give 1.
 */
fun documentedComorbidityEntryCount(text: String): Int =
    text.lines()
        .map { it.trim().trimStart('•', '-', '*').trim() }
        .filter { it.isNotBlank() && !isMedicalScanInterfaceLine(it) }
        .distinctBy { relevanceKey(it) }
        .size

fun withScannedLifestyleNotes(bilan: BilanData, notes: String): BilanData {
    // The notes are stored first, so the returned bilan carries them even when the history is
    // unchanged.
    val next = bilan.withLifestyle(bilan.lifestyleValue().copy(notes = notes))
    val existing = scannerHistorySection(scannerHistoryText(next), MedicalDocumentCategory.COMORBIDITY)
    // Entries already in the history are skipped, so scanning the same notes twice adds nothing
    // new.
    val existingKeys = existing.lines().map { relevanceKey(it.trimStart('•', '-', '*')) }.toSet()
    // Risk factors from the notes that are not yet listed in the comorbidity history
    val addition = notes.lines()
        .map { it.trim().trimStart('•', '-', '*').trim() }
        .filter { isDocumentedRiskFactor(it) }
        .distinctBy { relevanceKey(it) }
        .filter { relevanceKey(it) !in existingKeys }
    if (addition.isEmpty()) return next
    // New bullets go after the existing section, and blank parts are dropped so an empty history
    // gets no leading newline.
    return next.updateScannerHistory(
        MedicalDocumentCategory.COMORBIDITY,
        listOf(existing, addition.joinToString("\n") { "• " + it })
            .filter(String::isNotBlank).joinToString("\n")
    )
}

fun classifyClinicalFieldScan(
    raw: String,
    label: String,
): MedicalDocumentExtraction? {
    val key = relevanceKey(label)
    // The first matching prefix wins, and an unknown label returns null before any classification
    // runs.
    val category = when {
        key.startsWith("mode de vie") -> MedicalDocumentCategory.LIFESTYLE
        key.startsWith("comorbidites") -> MedicalDocumentCategory.COMORBIDITY
        key.startsWith("antecedents chirurgicaux") -> MedicalDocumentCategory.SURGICAL_HISTORY
        key.startsWith("antecedents passe medical") -> MedicalDocumentCategory.MEDICAL_HISTORY
        key.startsWith("allergies") -> MedicalDocumentCategory.ALLERGY
        // This is an exact match, so "Traitements en cours (3)" keys as "traitements en cours 3"
        // and returns null.
        key == "traitements en cours" || key == "traitements habituels" -> MedicalDocumentCategory.MEDICATION
        else -> return null
    }
    // The category label is put on the first line, above the raw scan.
    val clinicalText = "${category.label}\n$raw"
    val extraction = classifyMedicalDocumentLocalText(clinicalText, MedicalDocumentImportMode.DOSSIER)
    // Only items in the field's category are kept; comorbidity fields also keep risk-factor items
    // from other categories.
    return extraction.copy(items = extraction.items.filter {
        it.category == category ||
            (category == MedicalDocumentCategory.COMORBIDITY && isDocumentedRiskFactor(it.text))
    })
}
