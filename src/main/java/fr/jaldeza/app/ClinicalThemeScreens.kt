/*
 * Holds the question tables of the clinical themes and the screens that show them: rescue
 * questions edit a PersonRescueAssessment, exam questions edit BilanData directly, and leg-edema
 * answers live in the bilan's legEdema map. ThemeQuestions picks free text, single choice or
 * multi-choice from each question's shape, and each theme screen draws ThemeVigilanceEditor's
 * alerts and guidance prompts above its questions. clinicalThemeReportSections walks the same
 * tables, so report labels and order follow the screens. Guidance answers are counted and logged
 * in the SharedPreferences file also used by the hub's guidance dialog.
 */
package fr.jaldeza.app

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shared by the hub's dismissal sets, the feedback counters and the audit log.
 */
const val CLINICAL_GUIDANCE_PREFS = "clinical_guidance"

/** Compte les réponses OUI / NON données à une question de guidage, et les trace. */
fun recordGuidanceFeedback(prefs: SharedPreferences, prompt: ClinicalGuidancePrompt, positive: Boolean) {
    // One counter per action key and answer: a yes to a prompt whose actionKey is "abc" increments
    // "guidance_feedback_abc_oui".
    val key = "guidance_feedback_${prompt.actionKey}_${if (positive) "oui" else "non"}"
    // Read then increment; a missing counter starts at 0, and apply() writes asynchronously.
    prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply()
    // Each answer also adds a line to the audit log, tagged with the prompt's route.
    recordClinicalAudit(prefs, "guidance", prompt.route, if (positive) "oui" else "non")
}

/** Journal des décisions de guidage (date|type|route|issue), les 200 dernières. */
fun recordClinicalAudit(prefs: SharedPreferences, kind: String, route: String, outcome: String) {
    // A missing log reads as no entries, and blank lines are dropped.
    val entries = prefs.getString("clinical_audit", "").orEmpty().lines().filter { it.isNotBlank() }
    // The new entry is appended and only the last 200 are kept: with 200 stored, adding one drops
    // the oldest. Fields are separated by "|" and entries by newlines.
    prefs.edit().putString("clinical_audit", (entries + "${currentDateTime()}|$kind|$route|$outcome").takeLast(200).joinToString("\n")).apply()
}

/** Une question d'un thème : choix unique, choix multiples (`multi`) ou texte libre (sans options). */
private class ThemeQuestion<T>(
    val title: String,
    val options: List<String>,
    val read: (T) -> String,
    val write: T.(String) -> T,
    val multi: Boolean = false
)

/**
 * Renders a question list over any value type; each change builds a new value through the
 * question's write and hands it to onChange.
 */
@Composable
private fun <T> ThemeQuestions(questions: List<ThemeQuestion<T>>, value: T, onChange: (T) -> Unit) {
    /**
     * Questions are drawn in list order, one control each.
     */
    questions.forEach { q ->
        when {
            // Checked first: a question without options is always a two-line text field, even if
            // marked multi.
            q.options.isEmpty() -> Field(q.title, q.read(value), { onChange(q.write(value, it)) }, lines = 2)
            // The multi-choice group gets the stored string as is, and its result is written back
            // whole.
            q.multi -> MultiChoiceGroup(q.title, q.options, q.read(value)) { onChange(q.write(value, it)) }
            else -> ChoiceGroup(q.title, q.options, q.read(value).takeIf { it.isNotBlank() }) { onChange(q.write(value, it)) }
        }
    }
}

/**
 * Tri-state options shared by the rescue questions.
 */
private val yesNoUnknown = listOf("Oui", "Non", "Inconnu")
/**
 * Rescue questions edit the person rescue assessment; exam questions edit the bilan itself.
 */
private typealias RescueQuestion = ThemeQuestion<PersonRescueAssessment>
private typealias ExamQuestion = ThemeQuestion<BilanData>

/**
 * EVENDOL items are stored as numbers 0 to 3: the choice text is parsed, a non-numeric value gives
 * null, and null reads back as an empty string so nothing is selected.
 */
private fun evendol(title: String, read: (PersonRescueAssessment) -> Int?, write: PersonRescueAssessment.(Int?) -> PersonRescueAssessment) =
    RescueQuestion(title, listOf("0", "1", "2", "3"), { read(it)?.toString().orEmpty() }, { write(it.toIntOrNull()) })

/**
 * Keyed by the ids of the clinical themes marked rescue; the map keeps insertion order, which is
 * the order of the report sections. Choice titles are upper case and free-text titles are not, and
 * the report passes each title through reportLabel.
 */
private val rescueQuestions: Map<String, List<RescueQuestion>> = mapOf(
    "malaise" to listOf(
        RescueQuestion("TYPE DE MALAISE", listOf("Malaise sans perte de connaissance", "Perte de connaissance", "Palpitations", "Inconnu"), { it.malaiseType }, { copy(malaiseType = it) }),
        RescueQuestion("PERTE DE CONNAISSANCE", yesNoUnknown, { it.perteConnaissance }, { copy(perteConnaissance = it) }),
        RescueQuestion("Durée de la perte de connaissance", emptyList(), { it.dureePerteConnaissance }, { copy(dureePerteConnaissance = it) }),
        RescueQuestion("CIRCONSTANCES", listOf("Au repos", "À l'effort", "Au lever", "Chaleur", "Émotion", "Inconnues"), { it.circonstancesMalaise }, { copy(circonstancesMalaise = it) }, multi = true),
        RescueQuestion("POSITION", listOf("Debout", "Assis", "Couché", "Inconnue"), { it.positionMalaise }, { copy(positionMalaise = it) }),
        RescueQuestion("PRODROMES", listOf("Sueurs", "Nausées", "Vision trouble", "Aucun", "Inconnus"), { it.prodromes }, { copy(prodromes = it) }, multi = true),
        RescueQuestion("RÉCUPÉRATION", listOf("Complète", "Incomplète", "Inconnue"), { it.recuperation }, { copy(recuperation = it) }),
        RescueQuestion("SIGNES CARDIAQUES ASSOCIÉS", listOf("Douleur thoracique", "Palpitations", "Essoufflement", "Aucun"), { it.signesCardiaquesAssocies }, { copy(signesCardiaquesAssocies = it) }, multi = true),
        RescueQuestion("TRAUMATISME ASSOCIÉ", yesNoUnknown, { it.traumatismeAssocie }, { copy(traumatismeAssocie = it) }),
        RescueQuestion("Observations malaise", emptyList(), { it.observationsMalaise }, { copy(observationsMalaise = it) }),
    ),
    "airway" to listOf(
        RescueQuestion("OBSTRUCTION", listOf("Partielle", "Totale", "Levée", "Inconnue"), { it.obstruction }, { copy(obstruction = it) }),
        RescueQuestion("TOUX", yesNoUnknown, { it.toux }, { copy(toux = it) }),
        RescueQuestion("PAROLE / RESPIRATION", listOf("Parle et respire", "Ne peut plus parler", "Ne respire plus"), { it.paroleRespiration }, { copy(paroleRespiration = it) }),
        RescueQuestion("GESTES DE DÉSOBSTRUCTION", listOf("Claques dans le dos", "Compressions abdominales", "Compressions thoraciques", "Aucun"), { it.gestesDesobstruction }, { copy(gestesDesobstruction = it) }, multi = true),
        RescueQuestion("CORPS ÉTRANGER EXPULSÉ", yesNoUnknown, { it.corpsEtrangerExpulse }, { copy(corpsEtrangerExpulse = it) }),
        RescueQuestion("ÉVOLUTION", listOf("Amélioration", "Stable", "Aggravation"), { it.evolutionObstruction }, { copy(evolutionObstruction = it) }),
        RescueQuestion("Observations obstruction", emptyList(), { it.observationsObstruction }, { copy(observationsObstruction = it) }),
    ),
    "bleeding" to listOf(
        RescueQuestion("TYPE D'HÉMORRAGIE", listOf("Plaie", "Épistaxis", "Hématémèse", "Rectorragie", "Gynécologique", "Autre"), { it.hemorragieType }, { copy(hemorragieType = it) }),
        RescueQuestion("ABONDANCE", listOf("Faible", "Modérée", "Abondante", "Inconnue"), { it.hemorragieAbondance }, { copy(hemorragieAbondance = it) }),
        RescueQuestion("HÉMORRAGIE CONTRÔLÉE", yesNoUnknown, { it.hemorragieControlee }, { copy(hemorragieControlee = it) }),
        RescueQuestion("Heure de début", emptyList(), { it.heureDebutHemorragie }, { copy(heureDebutHemorragie = it) }),
        RescueQuestion("Observations hémorragie", emptyList(), { it.observationsHemorragie }, { copy(observationsHemorragie = it) }),
    ),
    "abdomen" to listOf(
        RescueQuestion("LOCALISATION", listOf("Épigastre", "Hypocondre droit", "Hypocondre gauche", "Péri-ombilical", "Fosse iliaque droite", "Fosse iliaque gauche", "Hypogastre", "Diffuse"), { it.abdomenLocalisation }, { copy(abdomenLocalisation = it) }, multi = true),
        RescueQuestion("DÉBUT", listOf("Brutal", "Progressif", "Inconnu"), { it.abdomenDebut }, { copy(abdomenDebut = it) }),
        RescueQuestion("CARACTÈRES", listOf("Crampe", "Brûlure", "Torsion", "Pesanteur", "Colique"), { it.abdomenCaracteres }, { copy(abdomenCaracteres = it) }, multi = true),
        RescueQuestion("Irradiation", emptyList(), { it.abdomenIrradiation }, { copy(abdomenIrradiation = it) }),
        RescueQuestion("VOMISSEMENTS", listOf("Non", "Oui isolés", "Oui répétés", "Inconnus"), { it.vomissements }, { copy(vomissements = it) }),
        RescueQuestion("ASPECT DES VOMISSEMENTS", listOf("Alimentaires", "Bilieux", "Sanglants", "Fécaloïdes"), { it.aspectVomissements }, { copy(aspectVomissements = it) }),
        RescueQuestion("TRANSIT", listOf("Normal", "Diarrhée", "Constipation", "Arrêt matières et gaz", "Inconnu"), { it.transit }, { copy(transit = it) }),
        RescueQuestion("SANG DANS LES SELLES", yesNoUnknown, { it.sellesSang }, { copy(sellesSang = it) }),
        RescueQuestion("SIGNES URINAIRES", listOf("Brûlures mictionnelles", "Sang dans les urines", "Urines rares", "Absence d'urines"), { it.signesUrinaires }, { copy(signesUrinaires = it) }, multi = true),
        RescueQuestion("ABDOMEN DISTENDU", yesNoUnknown, { it.abdomenDistendu }, { copy(abdomenDistendu = it) }),
        RescueQuestion("Observations abdomen", emptyList(), { it.observationsAbdomen }, { copy(observationsAbdomen = it) }),
    ),
    "burn" to listOf(
        RescueQuestion("MÉCANISME", listOf("Thermique", "Chimique", "Électrique", "Radiation", "Frottement"), { it.brulureMecanisme }, { copy(brulureMecanisme = it) }),
        RescueQuestion("PROFONDEUR", listOf("1er degré", "2e degré superficiel", "2e degré profond", "3e degré", "Inconnue"), { it.brulureProfondeur }, { copy(brulureProfondeur = it) }),
        RescueQuestion("Surface estimée (%)", emptyList(), { it.brulureSurface }, { copy(brulureSurface = it) }),
        RescueQuestion("LOCALISATION", listOf("Visage", "Cou", "Mains", "Pieds", "Périnée", "Tronc", "Membres"), { it.brulureLocalisation }, { copy(brulureLocalisation = it) }, multi = true),
        RescueQuestion("BRÛLURE CIRCULAIRE", yesNoUnknown, { it.brulureCirculaire }, { copy(brulureCirculaire = it) }),
        RescueQuestion("ATTEINTE DES VOIES AÉRIENNES POSSIBLE", yesNoUnknown, { it.brulureVoiesAeriennes }, { copy(brulureVoiesAeriennes = it) }),
        RescueQuestion("REFROIDISSEMENT", listOf("Réalisé", "En cours", "Non réalisé"), { it.brulureRefroidissement }, { copy(brulureRefroidissement = it) }),
        RescueQuestion("Heure de la brûlure", emptyList(), { it.heureBrulure }, { copy(heureBrulure = it) }),
        RescueQuestion("Observations brûlure", emptyList(), { it.observationsBrulure }, { copy(observationsBrulure = it) }),
    ),
    "child" to listOf(
        RescueQuestion("ALIMENTATION", listOf("Habituelle", "Diminuée", "Refus", "Inconnue"), { it.alimentationEnfant }, { copy(alimentationEnfant = it) }),
        RescueQuestion("URINES / COUCHES", listOf("Habituelles", "Diminuées", "Absentes", "Inconnues"), { it.urinesEnfant }, { copy(urinesEnfant = it) }),
        RescueQuestion("PAUSES RESPIRATOIRES", yesNoUnknown, { it.pausesRespiratoires }, { copy(pausesRespiratoires = it) }),
        RescueQuestion("LUTTE RESPIRATOIRE", yesNoUnknown, { it.lutteRespiratoireEnfant }, { copy(lutteRespiratoireEnfant = it) }),
        RescueQuestion("COMPORTEMENT", listOf("Habituel", "Irritable", "Somnolent", "Pleurs inhabituels"), { it.comportementEnfant }, { copy(comportementEnfant = it) }),
        evendol("EVENDOL — EXPRESSION VOCALE OU VERBALE", { it.evendolExpression }, { copy(evendolExpression = it) }),
        evendol("EVENDOL — MIMIQUE", { it.evendolMimique }, { copy(evendolMimique = it) }),
        evendol("EVENDOL — MOUVEMENTS", { it.evendolMouvements }, { copy(evendolMouvements = it) }),
        evendol("EVENDOL — POSITIONS", { it.evendolPosition }, { copy(evendolPosition = it) }),
        evendol("EVENDOL — RELATION AVEC L'ENVIRONNEMENT", { it.evendolRelation }, { copy(evendolRelation = it) }),
        RescueQuestion("Observations enfant", emptyList(), { it.observationsEnfant }, { copy(observationsEnfant = it) }),
    ),
    "newborn" to listOf(
        RescueQuestion("RESPIRATION DU NOUVEAU-NÉ", listOf("Crie / respire", "Gasps", "Ne respire pas"), { it.nouveauNeRespiration }, { copy(nouveauNeRespiration = it) }),
        RescueQuestion("FRÉQUENCE CARDIAQUE", listOf("> 100/min", "60–100/min", "< 60/min", "Inconnue"), { it.nouveauNeFrequenceCardiaque }, { copy(nouveauNeFrequenceCardiaque = it) }),
        RescueQuestion("COLORATION", listOf("Rose", "Cyanose des extrémités", "Cyanose généralisée", "Pâleur"), { it.nouveauNeCouleur }, { copy(nouveauNeCouleur = it) }),
        RescueQuestion("PROTECTION THERMIQUE", listOf("Séché et couvert", "Peau à peau", "Non réalisée"), { it.nouveauNeProtectionThermique }, { copy(nouveauNeProtectionThermique = it) }),
        RescueQuestion("CORDON", listOf("Clampé et coupé", "Clampé", "Non clampé"), { it.nouveauNeCordon }, { copy(nouveauNeCordon = it) }),
        RescueQuestion("HÉMORRAGIE DU POST-PARTUM", yesNoUnknown, { it.hemorragiePostPartum }, { copy(hemorragiePostPartum = it) }),
        RescueQuestion("Observations nouveau-né", emptyList(), { it.observationsNouveauNe }, { copy(observationsNouveauNe = it) }),
    ),
    "circumstance" to listOf(
        RescueQuestion("CIRCONSTANCE", listOf("Monoxyde de carbone", "Fumées", "Produit toxique", "Hypothermie", "Hyperthermie", "Noyade", "Électrisation"), { it.circonstance }, { copy(circonstance = it) }),
        RescueQuestion("Durée d'exposition", emptyList(), { it.dureeExposition }, { copy(dureeExposition = it) }),
        RescueQuestion("Environnement / source", emptyList(), { it.environnementSource }, { copy(environnementSource = it) }),
        RescueQuestion("PLUSIEURS VICTIMES", yesNoUnknown, { it.plusieursVictimes }, { copy(plusieursVictimes = it) }),
        RescueQuestion("AMÉLIORATION À L'AIR LIBRE", yesNoUnknown, { it.ameliorationAirLibre }, { copy(ameliorationAirLibre = it) }),
        RescueQuestion("Mesure de CO (ppm)", emptyList(), { it.mesureCo }, { copy(mesureCo = it) }),
        RescueQuestion("Observations circonstances", emptyList(), { it.observationsCirconstance }, { copy(observationsCirconstance = it) }),
    ),
    "behaviour" to listOf(
        RescueQuestion("DÉBUT DE LA CONFUSION", listOf("Brutal", "Progressif", "Inconnu"), { it.confusionDebut }, { copy(confusionDebut = it) }),
        RescueQuestion("FLUCTUANTE", yesNoUnknown, { it.confusionFluctuante }, { copy(confusionFluctuante = it) }),
        RescueQuestion("CHANGEMENT PAR RAPPORT À L'ÉTAT HABITUEL", yesNoUnknown, { it.changementEtatHabituel }, { copy(changementEtatHabituel = it) }),
        RescueQuestion("DANGER IMMÉDIAT POUR LUI OU AUTRUI", yesNoUnknown, { it.dangerImmediat }, { copy(dangerImmediat = it) }),
        RescueQuestion("HALLUCINATIONS / DÉLIRE", yesNoUnknown, { it.hallucinationsDelire }, { copy(hallucinationsDelire = it) }),
        RescueQuestion("Observations comportement", emptyList(), { it.observationsComportement }, { copy(observationsComportement = it) }),
    ),
    "eye" to listOf(
        RescueQuestion("ATTEINTE", listOf("Projection", "Corps étranger", "Traumatisme", "Brûlure", "Œil rouge"), { it.oeilAtteinte }, { copy(oeilAtteinte = it) }),
        RescueQuestion("CÔTÉ", listOf("Droit", "Gauche", "Les deux"), { it.oeilCote }, { copy(oeilCote = it) }),
        RescueQuestion("BAISSE DE VISION", yesNoUnknown, { it.baisseVision }, { copy(baisseVision = it) }),
        RescueQuestion("Produit en cause", emptyList(), { it.produitOculaire }, { copy(produitOculaire = it) }),
        RescueQuestion("RINÇAGE", listOf("Réalisé", "En cours", "Non réalisé"), { it.rincageOculaire }, { copy(rincageOculaire = it) }),
        RescueQuestion("Observations oculaires", emptyList(), { it.observationsOculaires }, { copy(observationsOculaires = it) }),
    ),
)

/**
 * Pulse characters are stored inside the perfusion string, not in a field of their own.
 */
private val pulseCharacters = listOf("Régulier", "Irrégulier", "Filant", "Absent")

/**
 * Keyed by exam theme ids; a theme missing here gets no questions. Several themes read and write
 * the same field, such as cutaneAspect, so they share one stored value. POULS keeps one pulse
 * character at the head of perfusion: with perfusion "Filant, TRC > 3 s", POULS shows "Filant",
 * and choosing "Régulier" writes "Régulier, TRC > 3 s", keeping the other choices.
 */
private val examQuestions: Map<String, List<ExamQuestion>> = mapOf(
    "neuro" to listOf(
        ExamQuestion("CONSCIENCE", listOf("Conscient", "Somnolent", "Confus", "Inconscient"), { it.conscience }, { copy(conscience = it) }),
        ExamQuestion("ORIENTATION", listOf("Orienté", "Désorienté", "Non évaluable"), { it.orientation }, { copy(orientation = it) }),
        ExamQuestion("SIGNES DE VIGILANCE", listOf("Raideur de nuque", "Photophobie", "Céphalée brutale", "Déficit moteur", "Pupilles asymétriques"), { it.signesVigilance }, { copy(signesVigilance = it) }, multi = true),
    ),
    "respiration" to listOf(
        ExamQuestion("RESPIRATION", listOf("Normale", "Dyspnée", "Bruits anormaux", "Pauses"), { it.respiratoire }, { copy(respiratoire = it) }),
        ExamQuestion("EFFORT RESPIRATOIRE", listOf("Aucun", "Tirage", "Battement des ailes du nez", "Balancement thoraco-abdominal", "Parole difficile"), { it.effortRespiratoire }, { copy(effortRespiratoire = it) }, multi = true),
    ),
    "circulation" to listOf(
        // The pulse's character is kept with the other circulation answers, never in the measured pulse.
        ExamQuestion("POULS", pulseCharacters, { b -> splitChoices(b.perfusion).firstOrNull { it in pulseCharacters }.orEmpty() },
            { c -> copy(perfusion = (listOf(c) + splitChoices(perfusion).filterNot { it in pulseCharacters }).filter { it.isNotBlank() }.joinToString(", ")) }),
        ExamQuestion("PERFUSION", listOf("TRC < 3 s", "TRC > 3 s", "Marbrures", "Extrémités froides"), { it.perfusion }, { copy(perfusion = it) }, multi = true),
    ),
    "thoracique" to listOf(
        ExamQuestion("DOULEUR THORACIQUE", listOf("Constrictive", "Brûlure", "Coup de poignard", "Augmentée à l'inspiration", "Irradiation bras / mâchoire", "Irradiation dos"), { it.douleurThoraciqueType }, { copy(douleurThoraciqueType = it) }, multi = true),
    ),
    "abdominal" to listOf(
        ExamQuestion("PALPATION", listOf("Souple", "Sensible", "Défense", "Contracture", "Non réalisée"), { it.abdominalPalpation }, { copy(abdominalPalpation = it) }),
        ExamQuestion("Constatations abdominales", emptyList(), { it.abdominal }, { copy(abdominal = it) }),
    ),
    "cutane" to listOf(
        ExamQuestion("ASPECT DE LA PEAU", listOf("Normale", "Pâleur", "Cyanose", "Marbrures", "Sueurs", "Urticaire", "Purpura", "Ictère"), { it.cutaneAspect }, { copy(cutaneAspect = it) }, multi = true),
    ),
    "gyneco" to listOf(
        ExamQuestion("SYMPTÔME PRINCIPAL", listOf("Douleur pelvienne", "Saignement", "Pertes", "Contractions", "Autre"), { it.gynecoSymptome }, { copy(gynecoSymptome = it) }),
        ExamQuestion("GROSSESSE POSSIBLE OU CONNUE", listOf("Oui", "Non", "Inconnue"), { it.gynecoGrossessePossible }, { copy(gynecoGrossessePossible = it) }),
    ),
    "allergy" to listOf(
        ExamQuestion("Allergies connues", emptyList(), { it.allergies }, { copy(allergies = it) }),
        ExamQuestion("Exposition et chronologie de l'épisode", emptyList(), { it.pleEvenement }, { copy(pleEvenement = it) }),
        ExamQuestion("ASPECT DE LA PEAU", listOf("Urticaire", "Œdème du visage", "Rougeur", "Démangeaisons"), { it.cutaneAspect }, { copy(cutaneAspect = it) }, multi = true),
    ),
    "infection" to listOf(
        ExamQuestion("Température (°C)", emptyList(), { it.temperature }, { copy(temperature = it) }),
        ExamQuestion("ASPECT DE LA PEAU", listOf("Marbrures", "Purpura", "Sueurs", "Frissons"), { it.cutaneAspect }, { copy(cutaneAspect = it) }, multi = true),
    ),
    "metabolic" to listOf(
        ExamQuestion("Glycémie (g/L)", emptyList(), { it.glycemie }, { copy(glycemie = it) }),
        ExamQuestion("Cétonémie (mmol/L)", emptyList(), { it.cetonemie }, { copy(cetonemie = it) }),
        ExamQuestion("Dernière prise alimentaire", emptyList(), { it.pleDernierePrise }, { copy(pleDernierePrise = it) }),
    ),
)

/** Questions de la jambe gonflée (clé dans BilanData.legEdema, libellé), en plus du côté ("side"). */
val legEdemaQuestions = listOf(
    "pain" to "Douleur ou sensibilité du mollet ?",
    "redness" to "Rougeur ou chaleur de la jambe ?",
    "dyspnea" to "Essoufflement ou douleur thoracique associés ?",
    "immobilization" to "Alitement, plâtre, chirurgie ou long voyage récents ?",
    "previousThrombosis" to "Antécédent de phlébite ou d'embolie pulmonaire ?",
    "cancer" to "Cancer en cours de traitement ?",
    "wound" to "Plaie ou lésion cutanée de la jambe ?",
)

/**
 * Looks a theme up by id; an unknown id gives an empty title.
 */
private fun themeTitle(themeId: String) = clinicalThemes.firstOrNull { it.id == themeId }?.title.orEmpty().uppercase()

/** Alertes et questions de guidage propres au thème ; les questions à réponse OUI / NON s'enregistrent dans le bilan. */
@Composable
fun ThemeVigilanceEditor(bilan: BilanData, themeId: String, onChange: (BilanData) -> Unit) {
    // Only the hydration alert is considered, built from this bilan's patient context, and it
    // shows only on the theme its route names as "examen:" followed by the theme id; a null alert
    // gives an empty list.
    val alerts = listOfNotNull(hydrationVigilanceAlert(bilan, buildClinicalPatientContext(bilan))).filter { clinicalAlertRoute(it) == "examen:$themeId" }
    alerts.forEach { alert ->
        val color = when (alert.level) {
            ClinicalVigilanceLevel.RED -> uiRed
            ClinicalVigilanceLevel.ORANGE -> uiOrange
            ClinicalVigilanceLevel.INFORMATION -> uiPanelRaised
        }
        // The content colour is chosen to stay readable on the alert's background.
        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = color, contentColor = readableContentColor(color))) {
            // Title, one bullet per reason, then the suggested action.
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(alert.title, fontWeight = FontWeight.Bold)
                alert.reasons.forEach { Text("• $it") }
                Text(alert.action)
            }
        }
    }
    // Only prompts tagged with this exact theme are listed, even though the theme id is also
    // passed when asking for them.
    adaptiveContextPrompts(bilan, themeId).filter { it.themeId == themeId }.forEach { prompt ->
        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = uiPanelRaised)) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(prompt.question, color = uiText, fontWeight = FontWeight.Bold)
                Text(prompt.detail, color = uiMuted)
                // The OUI/NON buttons appear only when a yes answer would produce a changed bilan;
                // otherwise the prompt is information only.
                if (hydrationGuidanceAnswer(bilan, prompt.actionKey, true) != null) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Recomputed on click from the bilan of this composition; a null result
                    // changes nothing.
                    Button(onClick = { hydrationGuidanceAnswer(bilan, prompt.actionKey, true)?.let(onChange) }) { Text("OUI") }
                    // A no answer goes through the same helper with false, and is applied only if
                    // it returns a bilan.
                    OutlinedButton(onClick = { hydrationGuidanceAnswer(bilan, prompt.actionKey, false)?.let(onChange) }) { Text("NON", color = uiText) }
                }
            }
        }
    }
}

/** Le score EVENDOL, une fois ses cinq items cotés. */
fun evendolTotal(p: PersonRescueAssessment): Int? =
    listOf(p.evendolExpression, p.evendolMimique, p.evendolMouvements, p.evendolPosition, p.evendolRelation).takeIf { it.all { v -> v != null } }?.sumOf { it!! }

/** Les réponses des thèmes de secours à personne (EVENDOL compris) et de la jambe gonflée : une section par thème, sous les libellés des écrans. */
fun clinicalThemeReportSections(bilan: BilanData): List<Pair<String, List<Pair<String, String>>>> {
    // The person rescue assessment is read once and used for every rescue section.
    val person = personRescueAssessment(bilan)
    // One section per rescue theme in map order; the child section ends with the EVENDOL total,
    // e.g. items 2, 1, 0, 3 and 1 give "7 / 15", and stays empty while any item is unrated. The
    // leg-edema section comes last: side, onset, then the seven questions.
    return rescueQuestions.map { (themeId, questions) ->
        themeTitle(themeId) to questions.map { reportLabel(it.title) to it.read(person) } +
            if (themeId == "child") listOf("EVENDOL" to evendolTotal(person)?.let { "$it / 15" }.orEmpty()) else emptyList()
    } + (themeTitle("legEdema") to listOf("Côté gonflé" to legEdemaValue(bilan, "side"), "Début et évolution" to legEdemaValue(bilan, "onset")) +
        legEdemaQuestions.map { (key, label) -> label to legEdemaValue(bilan, key) })
}

/**
 * Edits the theme's part of the person rescue assessment; an unknown theme id shows the vigilance
 * block and no questions.
 */
@Composable
fun PersonRescueScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, themeId: String) {
    val person = personRescueAssessment(bilan)
    // The bottom button is labelled RETOUR AUX THÈMES and calls onNext.
    FormScreen(themeTitle(themeId), "Secours à personne — constatations et informations rapportées", onBack, onNext, "RETOUR AUX THÈMES") {
        // Alerts and prompts are drawn before the questions.
        ThemeVigilanceEditor(bilan, themeId, onChange)
        // The edited assessment replaces the bilan's one through updatePersonRescue.
        ThemeQuestions(rescueQuestions[themeId].orEmpty(), person) { p -> onChange(updatePersonRescue(bilan) { p }) }
        // The EVENDOL banner appears on the child theme only once all five items are rated, with
        // 15 as the maximum.
        if (themeId == "child") evendolTotal(person)?.let { ScoreBanner("EVENDOL", "$it / 15") }
    }
}

/**
 * Exam themes edit the bilan directly, so ThemeQuestions' result goes straight to onChange.
 */
@Composable
fun ExamenScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, themeId: String) {
    FormScreen(themeTitle(themeId), "Examen — constatations", onBack, onNext, "RETOUR AUX THÈMES") {
        ThemeVigilanceEditor(bilan, themeId, onChange)
        // Themes absent from examQuestions show only the vigilance block.
        ThemeQuestions(examQuestions[themeId].orEmpty(), bilan, onChange)
    }
}

/**
 * The gyneco answers include gynecoGrossessePossible, which buildClinicalPatientContext reads as
 * an obstetric context when it is "Oui".
 */
@Composable
fun GynecologieScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit) {
    FormScreen("GYNÉCOLOGIE", "Informations rapportées par la patiente", onBack, onNext, "RETOUR AUX THÈMES") {
        ThemeVigilanceEditor(bilan, "gyneco", onChange)
        // getValue throws if the gyneco entry is removed from examQuestions.
        ThemeQuestions(examQuestions.getValue("gyneco"), bilan, onChange)
    }
}

@Composable
fun AdditionalClinicalThemeScreen(bilan: BilanData, themeId: String, onChange: (BilanData) -> Unit, onBack: () -> Unit, navigate: (String) -> Unit) {
    // onBack is passed for both back and next, so the bottom button also returns to the themes.
    FormScreen(themeTitle(themeId), "Constatations et informations rapportées", onBack, onBack, "RETOUR AUX THÈMES") {
        ThemeVigilanceEditor(bilan, themeId, onChange)
        ThemeQuestions(examQuestions[themeId].orEmpty(), bilan, onChange)
        // Allergy links to the anamnesis route "ple"; any other theme links to "constantes".
        OutlinedButton(onClick = { navigate(if (themeId == "allergy") "ple" else "constantes") }) {
            Text(if (themeId == "allergy") "OUVRIR L'ANAMNÈSE (PLE)" else "OUVRIR LES CONSTANTES", color = uiText)
        }
    }
}

@Composable
fun LegEdemaScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit) {
    // A blank value removes the key, so the map holds only answered items, and legEdemaValue reads
    // missing ones as empty.
    fun set(key: String, value: String) = onChange(bilan.copy(legEdema = if (value.isBlank()) bilan.legEdema - key else bilan.legEdema + (key to value)))
    // onBack serves as next too, so the bottom button returns to the themes.
    FormScreen("JAMBE GONFLÉE / ŒDÈME", "Côté, début et signes associés", onBack, onBack, "RETOUR AUX THÈMES") {
        ThemeVigilanceEditor(bilan, "legEdema", onChange)
        // Side and onset are stored under "side" and "onset", next to the question keys.
        ChoiceGroup("CÔTÉ GONFLÉ", listOf("Gauche", "Droit", "Les deux"), legEdemaValue(bilan, "side").takeIf { it.isNotBlank() }) { set("side", it) }
        Field("Début et évolution", legEdemaValue(bilan, "onset"), { set("onset", it) })
        // Each question is stored under its own key with one of four answers, and a blank stored
        // value shows no option selected.
        legEdemaQuestions.forEach { (key, label) ->
            ChoiceGroup(label.uppercase(), listOf("Oui", "Non", "Inconnu", "Non évaluable"), legEdemaValue(bilan, key).takeIf { it.isNotBlank() }) { set(key, it) }
        }
    }
}
