/*
 * Assembles trauma findings from a bilan: lesion lines come first, from the structured assessment
 * if it has lesions, else from the legacy list, then each non-blank detail field under its French
 * label.
 */
package fr.jaldeza.app

/** Builds the trauma part of the transmission as text, one finding per line. */
fun traumaTransmissionSummary(bilan: BilanData): String {
    val lines = mutableListOf<String>()
    // A structured assessment with an empty lesion list counts as absent, so the legacy lesions
    // are used instead.
    val assessment = bilan.traumaAssessment?.takeIf { it.lesions.isNotEmpty() }
    // At most one lesion source is emitted; if neither has lesions, no lesion lines appear.
    if (assessment != null) lines += formatStructuredTraumaForPdf(assessment) else if (bilan.traumatismeLesions.isNotEmpty()) lines += formatLegacyTraumaLesions(bilan.traumatismeLesions)
    // Labels keep this order, and blank values are dropped: a blank Cou with Thorax "contusion"
    // yields only "Thorax : contusion".
    listOf("Mécanisme / type" to bilan.traumatismeType, "Localisation" to bilan.traumatismeLocalisation,
        "Tête" to bilan.traumatismeTete, "Cou" to bilan.traumatismeCou, "Thorax" to bilan.traumatismeThorax,
        "Abdomen" to bilan.traumatismeAbdomen, "Bassin" to bilan.traumatismeBassin,
        "Membre supérieur" to bilan.traumatismeMembreSuperieur, "Membre inférieur" to bilan.traumatismeMembreInferieur,
        "Rachis" to bilan.traumatismeRachis, "Précisions tête" to bilan.traumatismeTetePrecision,
        "Précisions cou" to bilan.traumatismeCouPrecision, "Précisions thorax" to bilan.traumatismeThoraxPrecision,
        "Précisions abdomen" to bilan.traumatismeAbdomenPrecision, "Précisions bassin" to bilan.traumatismeBassinPrecision,
        "Précisions membre supérieur" to bilan.traumatismeMembreSuperieurPrecision,
        "Précisions membre inférieur" to bilan.traumatismeMembreInferieurPrecision,
        "Précisions rachis" to bilan.traumatismeRachisPrecision, "Côté" to bilan.traumatismeCoteDetails,
        "Sévérité" to bilan.traumatismeSeveriteDetails, "Type détaillé" to bilan.traumatismeTypeDetails,
        "Traitement réalisé" to bilan.traumatismeTraitementDetails).filter { it.second.isNotBlank() }.forEach { lines += "${it.first} : ${it.second}" }
    // Returns an empty string when nothing qualifies; no trailing newline is added.
    return lines.joinToString("\n")
}
