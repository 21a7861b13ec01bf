/*
 * Turns the text of French medical documents into categorised entries: medications, allergies,
 * medical and surgical history, comorbidities, lifestyle and other. Page images are read on the
 * device with ML Kit, decoded and recognised one page at a time, then passed as text to
 * classifyMedicalDocumentLocalPages. That function walks every line with a small state machine
 * built from the current section, the last entry that can take continuation lines and any learned
 * heading token, and it records each entry's pages and layout key in parallel lists. Entries are
 * then grouped by category and normalised text and capped in number. The single-document entry
 * points pass the batch result through targetedMedicalExtraction for the chosen import mode.
 */
package fr.jaldeza.app

import android.content.Context
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File
import java.io.IOException
import java.text.Normalizer
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Matches a number with an optional decimal part followed by a unit, e.g. "1000 mg" in "Doliprane
 * 1000 mg". The negative lookahead stops a unit from matching the start of a longer word, so "2
 * gouttes" does not match "2 g". On normalised text "2,5 mg" becomes "2 5 mg" and still matches
 * through "5 mg", while "%" has already become a space.
 */
private val localMedicalDosePattern = Regex(
    "\\b[0-9]+(?:[.,][0-9]+)?\\s*(?:mg|mcg|µg|g|ml|ui|mmol|%)(?![a-z])",
    RegexOption.IGNORE_CASE
)

/**
 * Lowercases with the French locale, splits accented letters with NFD so the accents can be
 * dropped as combining marks, and turns every other run of characters into one space. For example,
 * "N° RPPS" becomes "n rpps" and "d'hospitalisation" becomes "d hospitalisation", which is why the
 * patterns in this file use single spaces in place of apostrophes.
 */
private fun documentNormalized(value: String): String = value
    .lowercase(Locale.FRANCE)
    .let { Normalizer.normalize(it, Normalizer.Form.NFD) }
    .replace("\\p{M}+".toRegex(), "")
    .replace("[^a-z0-9]+".toRegex(), " ")
    .trim()

/**
 * Each alternative must match the whole normalised line. "Page 2 / 5" gives "page 2 5" and "Compte
 * rendu d'hospitalisation page 1 sur 3" also matches, but a heading followed by any clinical text
 * does not.
 */
internal fun isMedicalDocumentPageHeader(line: String): Boolean = documentNormalized(line).let {
    it.matches(Regex("^page\\s*[0-9]+(?:\\s+(?:sur\\s+)?[0-9]+)?$"))
        || it.matches(
            Regex(
                "^(?:document|dossier)(?:\\s+(?:medical|confidentiel|fictif|de soins))?" +
                    "(?:\\s+page\\s*[0-9]+(?:\\s+(?:sur\\s+)?[0-9]+)?)?$"
            )
        )
        || it.matches(
            Regex(
                "^(?:compte rendu(?:\\s+(?:medical|d hospitalisation|de consultation|operatoire))?|" +
                    "lettre de liaison)(?:\\s+page\\s*[0-9]+(?:\\s+(?:sur\\s+)?[0-9]+)?)?$"
            )
        )
}

/**
 * Returns true if any one test matches. The tests cover a scan-interface line, a page header, a
 * line starting with an identity, staff, contact or service word, a raw line made only of digits
 * and punctuation, an address word anywhere, an email or URL, or a long digit run. For digit runs
 * the dose exemption matters: "75012 Paris" is administrative, but "Calcium 50000 UI" is not,
 * because the dose pattern matches "50000 UI".
 */
internal fun isMedicalDocumentAdministrativeLine(line: String): Boolean {
    val lower = documentNormalized(line)
    if (isMedicalScanInterfaceLine(line) || isMedicalDocumentPageHeader(line)) return true
    // The prefix patterns are anchored at the start and end on a word boundary, so "patient ..."
    // matches but "patiente ..." does not.
    return lower.contains(
        Regex(
            "^(?:document provisoire non valide|chef de service|praticiens?|" +
                "praticien hospitalier(?: attache)?|cadres de sante|" +
                "secretariat d hospitalisation|poste infirmier|" +
                "consultations|thoracique|vasculaire|" +
                "service de chirurgie(?: thoracique| vasculaire)?|contact|" +
                "courrier destine a|copie a|courrier dicte|" +
                "date de validation electronique|traits? d identification|n matricule ins|" +
                "lieu de naissance|oid|retour a domicile)\\b"
        )
    ) || lower.contains(
        Regex(
            "^(?:n[ o]*rpps|n[ o]*am|ins|nir|insee|ins non signee|" +
                "adresse securisee|uniquement sur rdv|rendez vous|" +
                "nombre de produits|signature|cachet|pharmacie|pharmacien|" +
                "www|https?)\\b"
        )
    ) || line.matches(Regex("^[0-9 ./:()\\-]+$")) ||
        lower.contains(Regex("^(?:prescriptions? relatives?|prescriptions? sans rapport|affection exonerante|maladies intercurrentes|liste ou hors liste)\\b")) ||
        lower.contains(Regex("^(?:dependances|traitements ecrases|hospitalisation|groupe sanguin|porte un pacemaker|en cas de deces|en soins palliatifs)\\b")) ||
        lower.contains(Regex("^(?:adresse|adresse postale|tel|telephone|fax|email|e mail|ipp|finess|rpps|numero de dossier|dossier ioa|dossier des urgences|vous etes|centre hospitalier|hopital|clinique|docteur|dr|medecin|prescripteur|patient|nom|prenom|date de naissance|ne le|nee le|sexe|assurance|securite sociale|nss|mutuelle)\\b")) ||
        lower.contains(Regex("\\b(?:rue|avenue|boulevard|code postal|cedex)\\b")) ||
        (lower.contains(Regex("\\b(?:[0-9] ?){9,}\\b|\\b[0-9]{5}\\b")) && !localMedicalDosePattern.containsMatchIn(line)) ||
        line.contains('@') || line.contains(Regex("(?i)\\bwww\\.|https?://"))
}

/**
 * "Allergies : non renseignées" normalises to "allergies non renseignees" and fully matches the
 * first pattern. The second pattern also accepts trailing text such as "allergie en attente de
 * validation".
 */
private fun isMedicalDocumentAllergyUnknown(line: String): Boolean {
    val lower = documentNormalized(line)
    return lower.matches(
        Regex(
            "^(?:allergies? )?(?:en attente(?: de saisie)?|" +
                "a renseigner|non renseignees?|non renseigne|non connues?|" +
                "inconnues?|statut inconnu)$"
        )
    ) || lower.contains(
        Regex(
            "^allergies? (?:en attente|a renseigner|non renseigne|inconnues?)\\b"
        )
    )
}

/**
 * These headings must fill the whole line. The classifier uses them only to close the current
 * section, so the lines under them are not filed under the previous clinical heading.
 */
private fun isMedicalDocumentNonClinicalHeading(line: String): Boolean = documentNormalized(line).matches(
    Regex(
            "^(?:dossier administratif|informations?(?: principales)?|securite sociale|" +
            "mutuelles?|caisses de retraite|aides|intervenants?|medecin coordonnateur|" +
            "personnes a contacter|mesures juridiques|directives anticipees|" +
            "consentements?|mesures d isolement|risques?|transfusions?|vaccins?)$"
    )
)

/**
 * Classifies one raw text as a single page with no learned headings. It keeps only the extraction,
 * filtered for the chosen mode, and drops the page sets and layout keys.
 */
fun classifyMedicalDocumentLocalText(
    raw: String,
    mode: MedicalDocumentImportMode
): MedicalDocumentExtraction = classifyMedicalDocumentLocalPages(listOf(raw)).let { batch ->
    targetedMedicalExtraction(batch.extraction, mode)
}

/**
 * Lines are read in page order. Heading lines set the current section, labelled lines create
 * entries directly, unlabelled lines are classified from their content and the current section,
 * and dosage lines can be merged into the previous medication entry. Learned headings map heading
 * tokens to categories and take precedence over the built-in heading patterns.
 */
fun classifyMedicalDocumentLocalPages(
    rawPages: List<String>,
    learnedHeadings: Map<String, MedicalDocumentCategory> = emptyMap()
): MedicalDocumentBatchExtraction {
    // An empty list or more than 20 pages throws IllegalArgumentException.
    require(rawPages.size in 1..20)
    // items, itemPages and itemHeadings share indices. Every append to items below is paired with
    // one append to each of the other two lists, and merges only update existing positions.
    val items = mutableListOf<MedicalDocumentEntry>()
    val itemPages = mutableListOf<MutableSet<Int>>()
    val itemHeadings = mutableListOf<String?>()
    // The section inherited by unlabelled lines; null means lines are filed only by their own
    // content.
    var currentCategory: MedicalDocumentCategory? = null
    // The index of the last entry that continuation lines may join. Merges also check that this
    // entry is a MEDICATION entry.
    var lastMedicationIndex: Int? = null
    var currentHeadingToken: String? = null
    // Set only when a user-learned rule, not the default for the token, chose the section. Later
    // it decides whether content that disagrees with the section is flagged.
    var currentHeadingLearned = false
    var allergiesUnknown = false
    var allergyPrescriptionCount = 0
    // These patterns are applied to normalised text and act as content signals when no section
    // decides the category.
    val comorbidity = Regex("\\b(?:hta|avc|ait|bpco|asthme|diabete|embolie|anevrisme|cancer|insuffisance|infarctus|hypertension|epilepsie|stenose|thrombose|arteriopathie|ischemie|pancreatite|psoriasis|ulcere|anxio depressifs|aucun antecedent|sans antecedents)\\b")
    val surgery = Regex("\\b(?:appendicectomie|cholecystectomie|prothese|resection|angioplastie|stenting|revascularisation|anastomose|chirurgie|operation|cesariennes?|laparotomie|sigmoidectomie|colostomie)\\b")
    val livingSituation = Regex("\\b(?:vit seul|vit seule|vit avec|vit en|vit au|vit chez|vie a domicile|maintien a domicile|ehpad|maison de retraite|aide a domicile|aide menagere|aide humaine|portage des repas|tabagisme|tabac|fumeur|fumeuse|non fumeur|alcool|alcoolisme|autonomie|autonome|deambulateur|fauteuil roulant|marche avec|sans aide|retraite|retraitee)\\b")
    val lifestyleContext = Regex("\\b(?:travaille|travail|profession|metier|boucher|famille|marie|mariee|celibataire|veuf|veuve|divorce|divorcee|appartement|logement|etage|enfants?|fils|fille|epouse|conjoint|mi temps|biere|vin|whisky|consommation|intoxication tabagique|sevre|sevree|surpoids|obesite|sedentarite)\\b")
    // Dosage forms and timing words. They mark a line as prescription detail both for merging and
    // for deciding whether a drug-like line is a dose.
    val prescriptionContext = Regex("\\b(?:cp|comprimes?|gelules?|ampoules?|sachets?|cuilleres?|mesures?|bouffees?|pulverisations?|patchs?|suppositoires?|perfusions?|injections?|matin|midi|soir|fois par jour|par jour|par semaine|par mois|chaque semaine|chaque mois|si besoin|gouttes)\\b")
    rawPages.forEachIndexed { pageIndex, raw ->
        // Une rubrique Allergies ne se poursuit pas sur la page suivante.
        if (currentCategory == MedicalDocumentCategory.ALLERGY) {
            // Other sections carry over a page break, so a medication list that continues on the
            // next page can still merge into its last entry.
            currentCategory = null
            lastMedicationIndex = null
            currentHeadingToken = null
            currentHeadingLearned = false
        }
        // At most 300 lines per page are read. A return to pageLine skips to the next line.
        hospitalDocumentLines(raw).take(300).forEach pageLine@{ sourceLine ->
            val sourceQuote = sourceLine.quote
            // Bullet characters are trimmed from the start and separators from the end, so "•
            // Kardegic 75 mg ;" becomes "Kardegic 75 mg". Text is capped at 4000 characters.
            val line = sourceLine.text.trimStart('•', '-', '–', '*', '·', ' ').trimEnd(' ', ';', ',').take(4000)
            val separator = line.indexOf(':')
            // A colon at index 0 does not count as a label separator. "Traitement habituel :
            // Kardegic 75 mg" gives MEDICATION from the label, while a bare "Antécédents" is
            // recognised only as a whole-line heading.
            val labelCategory = if (separator > 0) {
                classifyMedicalDocumentLocalPagesLabel(line.substring(0, separator))
            } else null
            val heading = labelCategory ?: classifyMedicalDocumentLocalPagesLabel(line)
            val learnedToken = MedicalDocumentLearning.headingToken(line)

            // A scan-interface line resets every part of the section state and produces no entry.
            if (isMedicalScanInterfaceLine(line)) {
                currentCategory = null
                currentHeadingToken = null
                currentHeadingLearned = false
                lastMedicationIndex = null
                return@pageLine
            }
            // A learned heading is checked before the built-in headings, so it overrides them. A
            // rule mapped to OTHER is ignored in favour of the token's default category. The
            // heading line itself produces no entry.
            if (learnedToken != null) {
                val learnedCategory = learnedHeadings[learnedToken]?.takeUnless {
                    it == MedicalDocumentCategory.OTHER
                }
                currentCategory = learnedCategory ?: MedicalDocumentLearning.defaultCategory(learnedToken)
                currentHeadingToken = learnedToken
                currentHeadingLearned = learnedCategory != null
                lastMedicationIndex = null
                return@pageLine
            }
            // Besides setting the warning flag, this closes the section, so the lines that follow
            // are not taken as allergies.
            if (isMedicalDocumentAllergyUnknown(line)) {
                allergiesUnknown = true
                currentCategory = null
                currentHeadingToken = null
                currentHeadingLearned = false
                lastMedicationIndex = null
                return@pageLine
            }
            if (heading != null) {
                if (labelCategory != null) {
                    // The text after the first colon. A bare "Traitements :" leaves this blank,
                    // and the line then acts only as a heading.
                    val value = line.substring(separator + 1).trim()
                    // Pour ces intitulés de mode de vie, la ligne entière est gardée comme texte.
                    val keepHeading = labelCategory == MedicalDocumentCategory.LIFESTYLE &&
                        value.isNotBlank() &&
                        documentNormalized(line.substring(0, separator)) in setOf(
                            "tabac",
                            "tabagisme",
                            "alcool",
                            "autonomie",
                            "mobilite",
                            "lieu de vie",
                            "aides a domicile"
                        )
                    // For example, "Tabac : 10 PA" keeps the whole line, because "10 PA" alone
                    // would lose its subject.
                    val entryText = if (keepHeading) line else value
                    // A dose under an Allergies label with no allergy word is ambiguous.
                    // "Allergies : Amoxicilline 1 g" becomes an uncertain ALLERGY entry and is
                    // counted for the warning. This branch does not return, so the code falls
                    // through and opens the Allergies section as a heading.
                    val allergyDose = labelCategory == MedicalDocumentCategory.ALLERGY &&
                        !Regex("\\b(?:allergie|allergique|hypersensibilite|intolerance)\\b")
                            .containsMatchIn(documentNormalized(entryText)) &&
                        localMedicalDosePattern.containsMatchIn(documentNormalized(entryText))
                    if (allergyDose) {
                        allergyPrescriptionCount++
                        items += MedicalDocumentEntry(
                            category = labelCategory,
                            text = entryText,
                            sourceQuote = sourceQuote,
                            uncertain = true,
                            uncertaintyReason = "Dosage sous un titre Allergies : préciser s’il s’agit d’une allergie ou d’un traitement."
                        )
                        itemPages += mutableSetOf(pageIndex)
                        itemHeadings += null
                    } else if (documentNormalized(value).isNotBlank() &&
                        !isMedicalDocumentAdministrativeLine(entryText)
                    ) {
                        // Drug names are looked up only under a medication label. The entry is
                        // uncertain when zero names or more than one name are found.
                        val structuredMedications = if (labelCategory == MedicalDocumentCategory.MEDICATION) {
                            detectedPrescriptionMedicationNames(entryText)
                        } else emptyList()
                        val unclearMedication = labelCategory == MedicalDocumentCategory.MEDICATION &&
                            structuredMedications.size != 1
                        items += MedicalDocumentEntry(
                            category = labelCategory,
                            text = entryText,
                            sourceQuote = sourceQuote,
                            medicationName = structuredMedications.firstOrNull().orEmpty(),
                            uncertain = unclearMedication,
                            uncertaintyReason = if (unclearMedication) {
                                "Prescription non reconnue ou plusieurs médicaments sur une ligne : préciser le traitement."
                            } else ""
                        )
                        itemPages += mutableSetOf(pageIndex)
                        itemHeadings += null
                        // Set for every labelled entry, but only a MEDICATION entry can later
                        // receive merged lines.
                        lastMedicationIndex = items.lastIndex
                        currentCategory = labelCategory
                        currentHeadingToken = null
                        currentHeadingLearned = false
                        return@pageLine
                    }
                }
                // A bare heading, or a label whose value gave no entry, opens the section and
                // clears any learned token.
                currentCategory = heading
                currentHeadingToken = null
                currentHeadingLearned = false
                lastMedicationIndex = null
                return@pageLine
            }
            // A running page header is skipped without touching the state, so the current section
            // continues past it.
            if (isMedicalDocumentPageHeader(line)) return@pageLine
            if (isMedicalDocumentNonClinicalHeading(line)) {
                currentCategory = null
                currentHeadingToken = null
                currentHeadingLearned = false
                lastMedicationIndex = null
                return@pageLine
            }
            if (isMedicalDocumentAdministrativeLine(line)) {
                currentCategory = null
                currentHeadingToken = null
                currentHeadingLearned = false
                lastMedicationIndex = null
                return@pageLine
            }
            // Handles an unknown label with letters and no digits, such as "Régime : sans sel". It
            // creates an uncertain OTHER entry and opens an OTHER section, so later unlabelled
            // lines are also filed as OTHER. Times like "10:30" and labels with digits are
            // excluded.
            if (separator > 0 && labelCategory == null &&
                line.substring(0, separator).any(Char::isLetter) &&
                line.substring(0, separator).none(Char::isDigit)
            ) {
                currentCategory = MedicalDocumentCategory.OTHER
                currentHeadingToken = null
                currentHeadingLearned = false
                lastMedicationIndex = null
                items += MedicalDocumentEntry(
                    category = MedicalDocumentCategory.OTHER,
                    text = line,
                    sourceQuote = sourceQuote,
                    uncertain = true,
                    uncertaintyReason = "Intitulé inconnu : choisir la rubrique après vérification."
                )
                itemPages += mutableSetOf(pageIndex)
                itemHeadings += null
                return@pageLine
            }
            val searchable = documentNormalized(line)
            val detectedMedications = detectedPrescriptionMedicationNames(line)
            // Merges a follow-up dosage line into the previous medication entry. For "Kardegic 75
            // mg" followed by "1 sachet le midi", the second line names no drug, starts with a
            // digit and contains "sachet" and "midi", so it is appended with a newline to the
            // previous entry's text and quote, and its page joins that entry's pages.
            if (currentCategory == MedicalDocumentCategory.MEDICATION &&
                lastMedicationIndex != null &&
                items[lastMedicationIndex!!].category == MedicalDocumentCategory.MEDICATION &&
                detectedMedications.isEmpty() &&
                searchable.contains(
                    Regex("^(?:[0-9]|prendre\\b|matin\\b|midi\\b|soir\\b|si besoin\\b)")
                ) &&
                (prescriptionContext.containsMatchIn(searchable) || localMedicalDosePattern.containsMatchIn(searchable))
            ) {
                val oldIndex = lastMedicationIndex!!
                val old = items[oldIndex]
                items[oldIndex] = old.copy(
                    text = "${old.text}\n$line",
                    sourceQuote = "${old.sourceQuote}\n$sourceQuote"
                )
                itemPages[oldIndex].add(pageIndex)
                return@pageLine
            }
            // The text before the first dose counts as a drug name unless it starts with a
            // measurement, lab or posology word. "metformine 1000 mg" gives "metformine", but
            // "glycemie 1 2 g" gives "glycemie", which is rejected.
            val prefix = if (localMedicalDosePattern.containsMatchIn(searchable)) {
                searchable.substring(0, localMedicalDosePattern.find(searchable)!!.range.first).trim()
            } else ""
            val medicationPrefix = prefix.isNotBlank() && !prefix.matches(
                Regex(
                    "(?:poids|taille|tension|glycemie|le bilan biologique|" +
                        "bilan biologique|crp|leucocytes?|hemoglobine|creatinine|dose|" +
                        "dosage|total|quantite|duree|pendant|prendre|posologie).*"
                )
            )
            // Inside a medication section, any line starting with at least three letters counts as
            // drug-like, unless it begins with a word for posology, signature, pharmacy or another
            // non-drug subject.
            val isMedication = currentCategory == MedicalDocumentCategory.MEDICATION &&
                line.matches(Regex("^\\p{L}{3,}.*")) &&
                !searchable.contains(
                    Regex(
                        "^(?:posologie|renouvel|signature|pharmacie|pharmacien|" +
                            "fin|date|attention|conseil|ordonnance|examen|conclusion|" +
                            "diagnostic|constantes|prise en charge)\\b"
                    )
                )
            val detectedMedicationName = detectedMedications.isNotEmpty() ||
                medicationPrefix ||
                isMedication
            val isDose = detectedMedicationName &&
                (
                    localMedicalDosePattern.containsMatchIn(searchable) ||
                        prescriptionContext.containsMatchIn(searchable) ||
                        currentCategory == MedicalDocumentCategory.MEDICATION
                    )
            // Under Allergies, a drug-like line with a dose or intake words and no allergy word is
            // counted and refiled as a medication. "Amoxicilline 1 g matin et soir" is a clear
            // prescription. "Amoxicilline 1 g" has no intake instruction, so it is also an unclear
            // allergy dose.
            val allergyContext = Regex("\\b(?:allergie|allergique|hypersensibilite|intolerance)\\b").containsMatchIn(searchable)
            val unexplainedAllergyDose = currentCategory == MedicalDocumentCategory.ALLERGY &&
                detectedMedicationName &&
                !allergyContext &&
                (
                    localMedicalDosePattern.containsMatchIn(searchable) ||
                        prescriptionContext.containsMatchIn(searchable)
                    )
            val unclearAllergyDose = unexplainedAllergyDose &&
                !prescriptionContext.containsMatchIn(searchable)
            if (unexplainedAllergyDose) allergyPrescriptionCount++
            val localCategory = when {
                allergyContext -> MedicalDocumentCategory.ALLERGY
                unexplainedAllergyDose -> MedicalDocumentCategory.MEDICATION
                livingSituation.containsMatchIn(searchable) && !isDose -> MedicalDocumentCategory.LIFESTYLE
                currentCategory == MedicalDocumentCategory.LIFESTYLE && !isDose ->
                    MedicalDocumentCategory.LIFESTYLE
                isDocumentedRiskFactor(line) -> MedicalDocumentCategory.COMORBIDITY
                currentCategory == MedicalDocumentCategory.ALLERGY -> MedicalDocumentCategory.ALLERGY
                currentCategory == MedicalDocumentCategory.OTHER -> MedicalDocumentCategory.OTHER
                isDose -> MedicalDocumentCategory.MEDICATION
                // In a medication section, a line with no drug signal gets no category. It is
                // either dropped or merged by the final else-if branch.
                currentCategory == MedicalDocumentCategory.MEDICATION ->
                    if (detectedMedicationName) MedicalDocumentCategory.MEDICATION else null
                currentCategory == MedicalDocumentCategory.MEDICAL_HISTORY &&
                    surgery.containsMatchIn(searchable) -> MedicalDocumentCategory.SURGICAL_HISTORY
                currentCategory != null -> currentCategory
                detectedMedicationName -> MedicalDocumentCategory.MEDICATION
                surgery.containsMatchIn(searchable) -> MedicalDocumentCategory.SURGICAL_HISTORY
                comorbidity.containsMatchIn(searchable) -> MedicalDocumentCategory.MEDICAL_HISTORY
                else -> null
            }
            // Une prescription sous Allergies fait passer la suite de la rubrique en traitements.
            if (localCategory == MedicalDocumentCategory.MEDICATION &&
                currentCategory == MedicalDocumentCategory.ALLERGY
            ) {
                // Later lines under this heading are then handled as medications, both for merging
                // and for the drug-like test.
                currentCategory = MedicalDocumentCategory.MEDICATION
            }
            if (localCategory != null) {
                // A category inferred from content alone, ignoring the section. It is compared
                // with the chosen category only when a learned heading set the section.
                val ambiguousMedical = if (allergyContext) {
                    MedicalDocumentCategory.ALLERGY
                } else if (isDose && detectedMedications.size == 1 && !unclearAllergyDose) {
                    MedicalDocumentCategory.MEDICATION
                } else if (livingSituation.containsMatchIn(searchable) && !isDose) {
                    MedicalDocumentCategory.LIFESTYLE
                } else if (isDocumentedRiskFactor(line)) {
                    MedicalDocumentCategory.COMORBIDITY
                } else if (surgery.containsMatchIn(searchable)) {
                    MedicalDocumentCategory.SURGICAL_HISTORY
                } else if (comorbidity.containsMatchIn(searchable)) {
                    MedicalDocumentCategory.MEDICAL_HISTORY
                } else null
                // The test runs on the source quote, not only on the trimmed line, and marks
                // treatments described as given during the stay.
                val historicalMedication =
                    localCategory == MedicalDocumentCategory.MEDICATION &&
                        Regex(
                            "\\b(?:a ete mise en place|a ete mis en place|reintroduit|avait|" +
                                "durant l hospitalisation|pendant l hospitalisation)\\b"
                        ).containsMatchIn(documentNormalized(sourceQuote))
                val conflictingBareHeading =
                    currentHeadingLearned &&
                        ambiguousMedical != localCategory
                // Marks a LIFESTYLE entry that has no lifestyle or social vocabulary, i.e. one
                // filed only because of its section.
                val bareDecoratedLifestyle =
                    localCategory == MedicalDocumentCategory.LIFESTYLE &&
                        !livingSituation.containsMatchIn(searchable) &&
                        !lifestyleContext.containsMatchIn(searchable)
                val ambiguousMedicationName =
                    localCategory == MedicalDocumentCategory.MEDICATION &&
                        (detectedMedications.size != 1 || unclearAllergyDose)
                val unrecognizedReviewedCategory =
                    localCategory == MedicalDocumentCategory.OTHER
                // Only the first matching reason becomes the message, while uncertain combines all
                // of them. unclearAllergyDose is not added to uncertain because it always leads to
                // a MEDICATION entry, and for that entry ambiguousMedicationName is already true.
                val localWarning = when {
                    historicalMedication -> "Traitement décrit pendant l’hospitalisation : son maintien à la sortie n’est pas établi par cette phrase."
                    bareDecoratedLifestyle -> "Le titre seul ne suffit pas à identifier un élément du mode de vie."
                    conflictingBareHeading -> "Rubrique proposée à partir d'un titre de mise en page appris : vérifier sur l'original."
                    unrecognizedReviewedCategory -> "Rubrique inconnue : choisir la rubrique après vérification."
                    unclearAllergyDose -> "Dosage sous Allergies sans instruction de prise : choisir entre allergie et traitement."
                    ambiguousMedicationName -> "Nom non reconnu : préciser le médicament ou laisser cet élément de côté."
                    else -> ""
                }
                items += MedicalDocumentEntry(
                    category = localCategory,
                    text = line,
                    sourceQuote = sourceQuote,
                    dose = if (localCategory == MedicalDocumentCategory.MEDICATION) {
                        // The dose is read from the raw line, so "2,5 mg" keeps its decimal comma.
                        localMedicalDosePattern.find(line)?.value.orEmpty()
                    } else "",
                    medicationName = if (localCategory == MedicalDocumentCategory.MEDICATION) {
                        detectedMedications.firstOrNull().orEmpty()
                    } else "",
                    uncertain = historicalMedication || ambiguousMedicationName ||
                        conflictingBareHeading || bareDecoratedLifestyle ||
                        unrecognizedReviewedCategory,
                    uncertaintyReason = localWarning
                )
                itemPages += mutableSetOf(pageIndex)
                // The learned heading token, or null, which later becomes this entry's layout key.
                itemHeadings += currentHeadingToken
                lastMedicationIndex = items.lastIndex
            } else if (currentCategory == MedicalDocumentCategory.MEDICATION &&
                lastMedicationIndex != null &&
                items[lastMedicationIndex!!].category == MedicalDocumentCategory.MEDICATION &&
                (prescriptionContext.containsMatchIn(searchable) || localMedicalDosePattern.containsMatchIn(searchable))
            ) {
                val oldIndex = lastMedicationIndex!!
                val old = items[oldIndex]
                items[oldIndex] = old.copy(
                    text = "${old.text}\n$line",
                    sourceQuote = "${old.sourceQuote}\n$sourceQuote"
                )
                itemPages[oldIndex].add(pageIndex)
            }
        }
    }
    // Groups entries by category and normalised text. groupBy keeps first-seen order. Each group
    // keeps its first entry and the union of all its pages, so identical "Kardegic 75 mg" lines on
    // pages 0 and 2 give one entry with pages {0, 2}.
    val indexedItems = items.mapIndexed { index, entry -> index to entry }
    val groupedItems = indexedItems
        .groupBy { (_, item) -> item.category to documentNormalized(item.text) }
        .map { (_, group) ->
            val first = group.first().first
            Triple(first, group, group.flatMap { (index, _) -> itemPages[index] })
        }
    // The cap applies after deduplication: 120 entries for one page, 600 for several.
    val limited = groupedItems.take(if (rawPages.size == 1) 120 else 600)
    // A general notice is always present, and the notices below are added when their condition
    // holds.
    val warnings = mutableListOf(
        "Scan local : seules les informations présentes dans le document sont classées. Les éléments incertains restent à résoudre ; aucune pathologie n’est déduite des médicaments."
    )
    if (allergiesUnknown) warnings += "Allergies : information non renseignée dans le document. Cela ne signifie pas absence d'allergie."
    if (allergyPrescriptionCount > 0) {
        warnings += "Prescription détectée dans la rubrique Allergies : $allergyPrescriptionCount ligne(s) ; les prescriptions sans mention allergique sont classées dans Traitements."
    }
    if (groupedItems.size > limited.size) {
        warnings += "Dossier volumineux : seuls les ${limited.size} premiers éléments sont proposés. Scannez les pages restantes séparément."
    }
    // The entries, page sets and layout keys come from the same limited groups, so they stay
    // aligned by index. The title depends on the page count.
    return MedicalDocumentBatchExtraction(
        extraction = MedicalDocumentExtraction(
            if (rawPages.size == 1) "Document scanné" else "Dossier scanné — ${rawPages.size} pages",
            "",
            "",
            limited.map { (firstIndex, _) -> items[firstIndex] },
            warnings,
            "OCR local"
        ),
        sourcePages = limited.map { (_, _, pages) -> pages.toSet() },
        layoutKeys = limited.map { (firstIndex, _) -> itemHeadings[firstIndex].orEmpty() }
    )
}

/**
 * Each pattern must match the whole normalised label. "Traitement habituel" gives MEDICATION and
 * "ATCD" gives MEDICAL_HISTORY, but "Traitement habituel du patient" gives null.
 */
private fun classifyMedicalDocumentLocalPagesLabel(value: String): MedicalDocumentCategory? {
    val normalized = documentNormalized(value)
    return when {
        normalized.matches(
            Regex(
                "(?:antecedents? chirurgicaux|antecedents? chirurgicaux et interventions|" +
                    "chirurgies?|interventions? chirurgicales?|atcd chirurgicaux)"
            )
        ) -> MedicalDocumentCategory.SURGICAL_HISTORY
        normalized.matches(
            Regex(
                "(?:antecedents?(?: medicaux)?(?: texte libre)?|" +
                    "ses antecedents sont marques par|passe medical|atcd(?: medicaux)?)"
            )
        ) -> MedicalDocumentCategory.MEDICAL_HISTORY
        normalized.matches(
            Regex(
                "(?:comorbidites?(?: et facteurs? de risque)?|facteurs? de risque|" +
                    "pathologies? associees?|pathologies? actuelles?|" +
                    "affections? de longue duree(?: ald)?)"
            )
        ) -> MedicalDocumentCategory.COMORBIDITY
        // Resolved conditions are filed as history, while "pathologies actuelles" is filed as
        // COMORBIDITY above.
        normalized.matches(
            Regex(
                "(?:pathologies? revolues?|antecedents? resolus?)"
            )
        ) -> MedicalDocumentCategory.MEDICAL_HISTORY
        // Single topics such as "tabac" or "alcool" count as LIFESTYLE labels. The classifier
        // keeps the whole line for some of them so the value keeps its subject.
        normalized.matches(
            Regex(
                "(?:mode de vie|habitudes? de vie|contexte social|situation sociale|" +
                    "autonomie|habitus|environnement social|conditions? de vie|" +
                    "tabac|tabagisme|alcool|mobilite|lieu de vie|" +
                    "aides? a domicile)"
            )
        ) -> MedicalDocumentCategory.LIFESTYLE
        normalized.matches(
            Regex("(?:allergies?|allergies? connues?|intolerances?)")
        ) -> MedicalDocumentCategory.ALLERGY
        normalized.matches(
            Regex(
                "(?:traitements?(?: en cours(?: et a venir)?| habituel| habituels|" +
                    " evenementiels| de fond)?|autres traitements?|" +
                    "comprimes? et gelules?|gouttes sirops et sachets|" +
                    "medicaments?(?: habituels?)?|ordonnance|ttt)"
            )
        ) -> MedicalDocumentCategory.MEDICATION
        else -> null
    }
}

/**
 * Scans a single document on-device with ML Kit OCR and classifies its text locally.
 */
suspend fun scanMedicalDocumentLocally(
    context: Context,
    file: File,
    mode: MedicalDocumentImportMode
): MedicalDocumentExtraction =
    scanMedicalDocumentBatchLocally(context, listOf(file)).extraction
        .let { targetedMedicalExtraction(it, mode) }

/**
 * Runs on the IO dispatcher because Tasks.await blocks the calling thread, and it may not run on
 * the main thread. One recognizer serves every page and is closed even if a page fails. Any
 * unreadable or blank page aborts the whole batch with a French message naming the page.
 */
suspend fun scanMedicalDocumentBatchLocally(
    context: Context,
    files: List<File>,
    onProgress: (Int, Int) -> Unit = { _, _ -> }
): MedicalDocumentBatchExtraction = withContext(Dispatchers.IO) {
    require(files.size in 1..20)
    val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    val rawPages = try {
        files.mapIndexed { pageIndex, file ->
            withContext(Dispatchers.Main) {
                // Reports the 1-based page number and the total on the main thread before each
                // page is decoded.
                onProgress(pageIndex + 1, files.size)
            }
            // The file's rotation goes to the decoder, and the bitmap is then given to ML Kit with
            // a rotation of 0. A null bitmap ends the batch with an IOException.
            val bitmap = decodePhotoBitmap(
                context,
                file.absolutePath,
                3072,
                medicalDocumentRotation(file.absolutePath)
            ) ?: throw IOException(
                "Page ${pageIndex + 1} illisible. Remplacez-la par une photo nette."
            )
            try {
                val recognized = Tasks.await(
                    recognizer.process(InputImage.fromBitmap(bitmap, 0))
                )
                // Recognised text is put in order by orderedRecognizedText and capped at 120,000
                // characters.
                orderedRecognizedText(recognized).take(120_000)
            } finally {
                // The bitmap is recycled even when recognition throws. The blank-text check in
                // also runs after this, on the returned string.
                bitmap.recycle()
            }.also { text ->
                require(text.isNotBlank()) {
                    "Aucun texte lisible sur la page ${pageIndex + 1}. Remplacez cette page."
                }
            }
        }
    } finally {
        recognizer.close()
    }
    // Rules learned for this context decide the sections for matching heading tokens.
    classifyMedicalDocumentLocalPages(
        rawPages = rawPages,
        learnedHeadings = MedicalDocumentLearning.activeRules(context)
    )
}
