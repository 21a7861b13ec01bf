/*
 * Turns clinical route strings, vigilance alerts and guidance prompts into theme routes of the
 * form "examen:<id>", and builds the follow-up questions to ask for a BilanData record.
 * clinicalThemeIdFromRoute checks a route against clinicalThemes. clinicalAlertRoute and
 * clinicalPromptRoute use that check first. For the generic "examen" and "secours_personne" routes
 * they fall back to action-key prefixes or to clinicalThemeFromKeywords, whose branch order
 * decides ties. adaptiveContextPrompts reads the patient context, hydration and rescue assessments
 * and adds a question only where the matching field is still blank.
 */
package fr.jaldeza.app

/**
 * Two route names are mapped to different theme ids, and any other route has an "examen:" prefix
 * removed. For example, "allergies" becomes "allergy" and "examen:neuro" becomes "neuro". The
 * result counts only if clinicalThemes holds that id.
 */
fun clinicalThemeIdFromRoute(route: String): String? {
    val id = when (route) {
        "gynecologie" -> "gyneco"
        "allergies" -> "allergy"
        else -> route.removePrefix("examen:")
    }
    // The returned id always equals the looked-up one, so callers use this as a membership test: a
    // route such as "constantes" gives null unless clinicalThemes has that id.
    return clinicalThemes.firstOrNull { it.id == id }?.id
}

fun clinicalAlertRoute(alert: ClinicalVigilanceAlert): String =
    when {
        // This branch comes first, so "arret" goes to "arret_cardiaque" even if clinicalThemes had
        // a matching id.
        alert.route == "arret" -> "arret_cardiaque"
        clinicalThemeIdFromRoute(alert.route) != null -> "examen:${clinicalThemeIdFromRoute(alert.route)}"
        // These generic routes carry no theme, so one is guessed from the module and title
        // together. A title mentioning "syncope" gives "examen:malaise". With no keyword match the
        // result is plain "examen".
        alert.route in setOf("examen", "secours_personne") -> {
            val theme = clinicalThemeFromKeywords("${alert.module} ${alert.title}")
            theme?.let { "examen:$it" } ?: "examen"
        }
        else -> alert.route
    }

/**
 * Works like clinicalAlertRoute but has no "arret" special case, and for generic routes the action
 * key is tried before the question text.
 */
fun clinicalPromptRoute(prompt: ClinicalGuidancePrompt): String =
    when {
        clinicalThemeIdFromRoute(prompt.route) != null -> "examen:${clinicalThemeIdFromRoute(prompt.route)}"
        prompt.route in setOf("examen", "secours_personne") -> {
            // Exact keys and prefixes are checked before any free-text matching, so a known action
            // key always overrides the wording of the question. For example, "hydration_thirst"
            // gives "examen:hydration". "sap_repeated_vomiting" is an exact key, so other "sap_"
            // keys about vomiting fall through to the keyword scan.
            val theme = when {
                prompt.actionKey.startsWith("hydration_") -> "hydration"
                prompt.actionKey.startsWith("sap_syncope_") -> "malaise"
                prompt.actionKey.startsWith("sap_airway_") -> "airway"
                prompt.actionKey.startsWith("sap_bleeding_") -> "bleeding"
                prompt.actionKey == "sap_repeated_vomiting" -> "abdomen"
                prompt.actionKey.startsWith("sap_child_") -> "child"
                prompt.actionKey.startsWith("sap_co_") -> "circumstance"
                prompt.actionKey.startsWith("cutaneous_") || prompt.actionKey in setOf("vigilance_purpura", "conjunctival_pallor") -> "cutane"
                prompt.actionKey in setOf("vigilance_neck_stiffness", "vigilance_photophobia", "vigilance_headache") -> "neuro"
                prompt.actionKey in setOf("vigilance_fontanelle", "vigilance_feeding", "vigilance_hypotonia", "vigilance_unusual_cry") -> "child"
                prompt.actionKey == "vigilance_dyspnea" -> "respiration"
                prompt.actionKey in setOf("vigilance_face_swelling", "vigilance_urticaria") -> "allergy"
                else -> clinicalThemeFromKeywords(prompt.question)
            }
            theme?.let { "examen:$it" } ?: "examen"
        }
        else -> prompt.route
    }

/**
 * Prompts come out in the order the checks below run: abbreviations, hydration, respiratory,
 * syncope, bleeding, then the theme-specific block. An unknown or null selectedTheme only removes
 * the theme-driven widening and the last block.
 */
fun adaptiveContextPrompts(b: BilanData, selectedTheme: String?): List<ClinicalGuidancePrompt> {
    val prompts = mutableListOf<ClinicalGuidancePrompt>()
    val patient = buildClinicalPatientContext(b)
    val hydration = b.hydrationAssessment()
    val rescue = personRescueAssessment(b)
    val anamnestic = patient.historyText
    val pleText = normalizedClinicalText(b.antecedents, b.plePasseMedical)
    val caseText = normalizedClinicalText(b.motif, b.pleEvenement, b.douleurThoraciqueType, b.respiratoire, rescue.malaiseType)
    // Adds a prompt only when the condition holds. The theme defaults to selectedTheme, which may
    // be null, unless a block passes its own theme.
    fun ask(condition: Boolean, question: String, hint: String, route: String, theme: String? = selectedTheme, actionKey: String = "") {
        if (condition) prompts += ClinicalGuidancePrompt(question, hint, route, actionKey = actionKey, themeId = theme)
    }

    // Abbreviations are checked in list order, not text order, and only when not negated. Finding
    // "pr" and "irc" gives the question "IRC, PR".
    val abbreviations = listOf("irc", "ir", "ivg", "pac", "pr").filter { containsNonNegatedClinicalTerm(pleText, it) }
    ask(
        abbreviations.isNotEmpty(),
        "Préciser les abréviations : ${abbreviations.joinToString(", ").uppercase()}",
        "Noter le libellé complet dans les antécédents. IRC peut notamment désigner une insuffisance rénale ou respiratoire ; aucun des deux sens n'est supposé.",
        route = "ple"
    )

    // Choosing the hydration theme forces this block even when hydrationSignals finds nothing.
    // Every prompt in it is tagged "hydration", including the consciousness one that routes to
    // "examen:neuro".
    val hydrationRelevant = hydrationSignals(b).relevant || selectedTheme == "hydration"
    if (hydrationRelevant) {
        ask(hydration.intake.isBlank(), "Le patient boit-il moins que d'habitude ?", "Préciser les apports habituels, leur diminution ou leur absence.", route = "examen:hydration", theme = "hydration")
        // The urine question is skipped if any of three sources already answers it: the hydration
        // urine field, the child urine field, or a chosen "Urines rares" or "Absence d'urines" in
        // signesUrinaires.
        ask(hydration.urine.isBlank() && rescue.urinesEnfant.isBlank() && splitChoices(rescue.signesUrinaires).none { it in setOf("Urines rares", "Absence d'urines") }, "Les urines ou les couches mouillées ont-elles diminué ?", "Comparer à l'habitude et renseigner l'heure de la dernière miction si connue.", route = "examen:hydration", theme = "hydration")
        ask(hydration.dryMouth.isBlank(), "La bouche ou les muqueuses sont-elles sèches à l'examen ?", "Renseigner uniquement ce qui est constaté ; ce signe isolé ne confirme pas une déshydratation.", route = "examen:hydration", theme = "hydration", actionKey = "hydration_dry_mouth")
        ask(hydration.thirst.isBlank(), "Une soif inhabituelle est-elle rapportée ?", "L'absence de soif n'exclut pas une déshydratation chez la personne âgée.", route = "examen:hydration", theme = "hydration", actionKey = "hydration_thirst")
        ask(hydration.lastDrink.isBlank(), "Quand et combien le patient a-t-il bu pour la dernière fois ?", "Distinguer mesure, estimation et information inconnue.", route = "examen:hydration", theme = "hydration")
        ask(b.conscience.isBlank(), "Quel est l'état de conscience actuel ?", "Une modification doit être croisée avec les constantes et transmise rapidement.", route = "examen:neuro", theme = "hydration")
        // A cardiac or renal history, or a diuretic in the treatment text, is the only thing that
        // allows the fluid-restriction question.
        val cardiorenal = containsNonNegatedClinicalTerm(anamnestic, "insuffisance cardiaque", "maladie renale chronique", "insuffisance renale", "dialyse") ||
            containsNonNegatedClinicalTerm(patient.treatmentText, "diuretique", "furosemide", "lasilix", "bumetanide", "burinex")
        ask(hydration.fluidRestriction.isBlank() && cardiorenal, "Une restriction hydrique prescrite est-elle connue ?", "Vérifier l'ordonnance ou l'information disponible ; ne pas déduire de volume à administrer.", route = "examen:hydration", theme = "hydration", actionKey = "hydration_restriction")
        // The diabetes check reads the history text only, and the glycemia question is asked only
        // while the measured value is blank.
        ask(containsNonNegatedClinicalTerm(anamnestic, "diabete") && b.glycemie.isBlank(), "La glycémie du patient diabétique a-t-elle été mesurée ?", "Compléter la mesure sans déduire le type de diabète de son traitement.", route = "constantes", theme = "hydration")
    }

    // A respiratory case comes from the motif, event or respiratory text, or from the selected
    // theme. The prompt also needs COPD or asthma in the history, and no existing note of usual
    // saturation or home oxygen.
    val respiratoryCase = containsNonNegatedClinicalTerm(caseText, "dyspnee", "essoufflement", "gene respiratoire") ||
        selectedTheme == "respiration"
    val knownCopd = containsNonNegatedClinicalTerm(anamnestic, "bpco", "bronchopneumopathie chronique obstructive", "asthme")
    ask(
        respiratoryCase && knownCopd && !containsNonNegatedClinicalTerm(anamnestic, "saturation habituelle", "oxygene a domicile"),
        "La saturation habituelle et l'oxygène à domicile sont-ils connus ?",
        "Préciser le fonctionnement habituel et les traitements dans l'anamnèse.",
        route = "ple",
        theme = "respiration"
    )
    // Either the "malaise" theme or the words malaise or palpitations in the case text count as a
    // syncope case.
    val syncopeCase = selectedTheme == "malaise" || containsNonNegatedClinicalTerm(caseText, "malaise", "palpitations")
    val cardiacAntecedent = containsNonNegatedClinicalTerm(anamnestic, "fibrillation atriale", "insuffisance cardiaque", "infarctus du myocarde")
    // Any non-blank treatment field counts as known, whatever it contains, which suppresses the
    // question.
    val knownCardiacTreatment = b.pleTraitements.isNotBlank() || b.traitements.isNotBlank()
    ask(
        syncopeCase && cardiacAntecedent && !knownCardiacTreatment,
        "Les traitements cardiaques et leur dernière prise sont-ils connus ?",
        "Consulter les éléments disponibles sans supposer qu'un traitement est pris.",
        route = "ple",
        theme = "malaise"
    )
    // No theme is passed to ask here, so the prompt takes selectedTheme. Both a bleeding risk and
    // an anticoagulant or antiplatelet drug are needed, and the question stays only while the
    // medication time is blank.
    val atRiskBleeding = selectedTheme in setOf("bleeding", "thoracique") || containsNonNegatedClinicalTerm(caseText, "saignement", "chute", "traumatisme")
    val anticoagulant = containsNonNegatedClinicalTerm(patient.treatmentText, "anticoagulant", "anticoagulant oral direct", "antiagregant plaquettaire")
    ask(
        atRiskBleeding && anticoagulant && b.pleMedicationHeure.isBlank(),
        "L'heure de dernière prise de l'anticoagulant ou de l'antiagrégant est-elle connue ?",
        "Noter la molécule et l'heure disponibles dans l'anamnèse.",
        route = "ple"
    )

    // At most a few theme-specific prompts are added, each only if its field is empty. They carry
    // selectedTheme as their theme.
    when (selectedTheme) {
        "airway" -> ask(rescue.obstruction.isBlank(), "Quel est l'état de l'obstruction constatée ?", "Préciser l'état actuel ; ne pas retarder les gestes urgents.", route = "examen:airway")
        "cutane" -> ask(b.cutaneAspect.isBlank(), "Quel est l'aspect de la peau constaté ?", "Choisir les signes réellement observés.", route = "examen:cutane")
        "abdomen" -> ask(rescue.abdomenLocalisation.isBlank(), "Où se situe la douleur digestive ou urinaire ?", "Renseigner les constatations et les signes associés.", route = "examen:abdomen")
        "gyneco" -> {
            ask(b.gynecoSymptome.isBlank(), "Quel est le symptôme gynécologique principal ?", "Préciser les informations rapportées par la patiente.", route = "examen:gyneco")
            ask(b.gynecoGrossessePossible.isBlank(), "Une grossesse est-elle possible ou connue ?", "Ne pas déduire la réponse de l'âge ou du seul motif.", route = "examen:gyneco")
        }
        "child" -> ask(rescue.alimentationEnfant.isBlank(), "Les prises alimentaires ont-elles changé chez l'enfant ?", "Comparer aux prises habituelles et préciser les couches mouillées.", route = "examen:child")
        "respiration" -> ask(b.effortRespiratoire.isBlank(), "Quel effort respiratoire est observé ?", "Comparer aux constatations et aux constantes actuelles.", route = "examen:respiration")
        "neuro" -> ask(b.conscience.isBlank(), "Quel est l'état de conscience observé ?", "Compléter les constatations neurologiques.", route = "examen:neuro")
        "bleeding" -> ask(rescue.hemorragieAbondance.isBlank(), "Quelle est l'abondance du saignement observé ?", "Une réponse inconnue reste inconnue.", route = "examen:bleeding")
        "allergy" -> {
            ask(b.allergies.isBlank(), "Les allergies connues sont-elles précisées ?", "Noter les informations disponibles sans supposer une allergie connue.", route = "examen:allergy")
            ask(b.pleEvenement.isBlank(), "Quelle exposition et quelle chronologie sont rapportées ?", "Décrire le début et l'évolution de l'épisode actuel.", route = "examen:allergy")
        }
        "circulation" -> ask(b.pouls.isBlank(), "Le pouls et son rythme ont-ils été évalués ?", "Renseigner les constatations cardiovasculaires.", route = "examen:circulation")
        "newborn" -> ask(rescue.nouveauNeRespiration.isBlank(), "Quelle est la respiration actuelle du nouveau-né ?", "Renseigner les constatations sans retarder les gestes du protocole.", route = "examen:newborn")
        "malaise" -> ask(rescue.recuperation.isBlank(), "Comment le patient a-t-il récupéré après le malaise ?", "Préciser récupération complète, incomplète ou inconnue.", route = "examen:malaise")
        "thoracique" -> ask(b.douleurThoraciqueType.isBlank(), "Quels sont les caractères de la douleur thoracique ?", "Préciser type, irradiation et début sans préremplir de signe.", route = "examen:thoracique")
        "metabolic" -> {
            ask(b.glycemie.isBlank(), "La glycémie actuelle est-elle renseignée ?", "Compléter la valeur mesurée et son unité dans le bilan.", route = "examen:metabolic")
            ask(b.pleDernierePrise.isBlank(), "La dernière prise alimentaire est-elle connue ?", "Préciser l'information disponible et son heure.", route = "examen:metabolic")
        }
        "circumstance" -> ask(rescue.circonstance.isBlank(), "Quelle exposition ou circonstance est rapportée ?", "Renseigner les faits disponibles.", route = "examen:circumstance")
        "behaviour" -> ask(rescue.confusionDebut.isBlank(), "Depuis quand le comportement est-il différent de l'habitude ?", "Rechercher l'état habituel et la chronologie auprès des témoins.", route = "examen:behaviour")
        "infection" -> ask(b.temperature.isBlank(), "La température actuelle est-elle renseignée ?", "Compléter la mesure disponible et les constatations, sans conclure à une infection.", route = "examen:infection")
        "burn" -> ask(rescue.brulureMecanisme.isBlank(), "Quel est le mécanisme de la brûlure ?", "Préciser les circonstances rapportées.", route = "examen:burn")
        "eye" -> ask(rescue.oeilAtteinte.isBlank(), "Quelle atteinte de l'œil est constatée ou rapportée ?", "Préciser côté, vision et circonstances.", route = "examen:eye")
        "abdominal" -> ask(b.abdominalPalpation.isBlank(), "Quel est le résultat de l'examen abdominal ?", "Renseigner la palpation réalisée et ses limites.", route = "examen:abdominal")
        "legEdema" -> {
            ask(legEdemaValue(b, "side").isBlank(), "Quel côté est gonflé et depuis quand ?", "Préciser la localisation, le début et l’évolution.", route = "examen:legEdema")
            // Adds one prompt per entry of legEdemaQuestions whose value is still blank. The label
            // is the question, and every entry shares one hint.
            legEdemaQuestions.forEach { (key, label) ->
                ask(legEdemaValue(b, key).isBlank(), label, "Ouvrir le thème pour noter Oui, Non, Inconnu ou Non évaluable.", route = "examen:legEdema")
            }
        }
    }
    return prompts
}

// Keyword matching on free text; the first matching group wins.
internal fun clinicalThemeFromKeywords(text: String): String? {
    // The keywords are lowercase and without accents, so they match only text in the form
    // normalizedClinicalText produces.
    val normalized = normalizedClinicalText(text)
    // Branch order settles overlaps. "douleur a la palpation abdominale" hits "palp" first and
    // gives "abdominal", not "abdomen". "palpitations" is caught earlier by the malaise branch.
    // "malaise cardiaque" gives "malaise" before "circulation" is reached.
    return when {
        "allerg" in normalized || "anaphyl" in normalized -> "allergy"
        "metabol" in normalized || "glycem" in normalized -> "metabolic"
        "infect" in normalized || "sepsis" in normalized || "fievre" in normalized -> "infection"
        "hydrat" in normalized -> "hydration"
        "nouveau-ne" in normalized || "nouveau ne" in normalized -> "newborn"
        "gyneco" in normalized || "pelvien" in normalized -> "gyneco"
        "malaise" in normalized || "syncope" in normalized || "palpitation" in normalized -> "malaise"
        "voies aeriennes" in normalized || "obstruction" in normalized -> "airway"
        "hemorragie exteriorisee" in normalized || "saignement" in normalized -> "bleeding"
        "palp" in normalized || "defense" in normalized || "contracture" in normalized -> "abdominal"
        "abdominal" in normalized || "digestif" in normalized || "vomissement" in normalized -> "abdomen"
        "brulure" in normalized -> "burn"
        "pediatr" in normalized || "enfant" in normalized || "fontanelle" in normalized -> "child"
        "circonstanc" in normalized || "monoxyde" in normalized -> "circumstance"
        "confusion" in normalized || "agitation" in normalized -> "behaviour"
        "oculaire" in normalized || "vision" in normalized -> "eye"
        "thoracique" in normalized || "coronar" in normalized -> "thoracique"
        "respirat" in normalized || "dyspnee" in normalized || "bronch" in normalized || "embolie" in normalized -> "respiration"
        "cardiaque" in normalized || "circulat" in normalized -> "circulation"
        "cutan" in normalized || "hematolog" in normalized || "paleur" in normalized || "conjonctiv" in normalized || "urtic" in normalized || "purpura" in normalized || "allerg" in normalized -> "cutane"
        "neuro" in normalized || "mening" in normalized || "cephalee" in normalized || "nuque" in normalized || "photophobie" in normalized -> "neuro"
        else -> null
    }
}
