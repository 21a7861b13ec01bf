package fr.jaldeza.app

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.google.mlkit.vision.text.Text
import java.io.File
import java.text.Normalizer
import java.util.Locale
import java.util.UUID

enum class MedicalDocumentImportMode { DOSSIER }

// Le mode dossier garde toutes les rubriques reconnues.
fun targetedMedicalExtraction(extraction: MedicalDocumentExtraction, mode: MedicalDocumentImportMode): MedicalDocumentExtraction =
    when (mode) {
        MedicalDocumentImportMode.DOSSIER -> extraction
    }

private fun medicationFold(value: String): String = Normalizer.normalize(value.lowercase(Locale.FRANCE), Normalizer.Form.NFD)
    .replace("\\p{M}+".toRegex(), "")
    .replace("[^a-z0-9]+".toRegex(), " ")
    .trim()

private fun bdpmExtract(cis: String) = "https://base-donnees-publique.medicaments.gouv.fr/medicament/$cis/extrait"

// Médicaments courants reconnus sur les ordonnances, avec la fiche BDPM d'une spécialité de référence.
private val medicationKnowledgeBase = listOf(
    MedicationKnowledge("Paracétamol", setOf("paracetamol", "doliprane", "dafalgan", "efferalgan"), "Antalgique", "N02BE01", setOf("douleur", "fievre"), setOf("hepatique"), bdpmExtract("60234100")),
    MedicationKnowledge("Ibuprofène", setOf("ibuprofene", "advil", "nurofen"), "Anti-inflammatoire non stéroïdien", "M01AE01", setOf("douleur"), setOf("renal", "hemorragique"), bdpmExtract("61349237")),
    MedicationKnowledge("Kardégic", setOf("kardegic", "aspirine", "acetylsalicylate"), "Antiagrégant plaquettaire", "B01AC06", setOf("cardiovasculaire"), setOf("hemorragique"), bdpmExtract("60404439")),
    MedicationKnowledge("Clopidogrel", setOf("clopidogrel", "plavix"), "Antiagrégant plaquettaire", "B01AC04", setOf("cardiovasculaire"), setOf("hemorragique"), bdpmExtract("60562855")),
    MedicationKnowledge("Énoxaparine", setOf("enoxaparine", "lovenox"), "Anticoagulant", "B01AB05", setOf("thrombose"), setOf("hemorragique"), bdpmExtract("67010731")),
)

fun detectedMedicationKnowledge(text: String): List<MedicationKnowledge> {
    val folded = " ${medicationFold(text)} "
    return medicationKnowledgeBase.filter { knowledge -> knowledge.aliases.any { folded.contains(" $it ") } }
}

val prescriptionMedicationAliases: Map<String, List<String>> =
    medicationKnowledgeBase.associate { it.id to it.aliases.toList() }

// Noms des médicaments reconnus dans une ligne, dans l'ordre où ils apparaissent.
fun detectedPrescriptionMedicationNames(text: String): List<String> {
    val folded = " ${medicationFold(text)} "
    return prescriptionMedicationAliases.mapNotNull { (name, aliases) ->
        aliases.map { folded.indexOf(" $it ") }.filter { it >= 0 }.minOrNull()?.let { it to name }
    }.sortedBy { it.first }.map { it.second }
}

// Lignes reconnues remises dans l'ordre de lecture : de haut en bas, puis de gauche à droite sur une même ligne.
fun orderedRecognizedText(text: Text): String {
    val lines = text.textBlocks.flatMap { it.lines }
    val height = lines.mapNotNull { it.boundingBox?.height() }.sorted().let { it.getOrNull(it.size / 2) ?: 1 }
    return lines.sortedWith(
        compareBy<Text.Line> { (it.boundingBox?.centerY() ?: 0) / maxOf(height, 1) }.thenBy { it.boundingBox?.left ?: 0 }
    ).joinToString("\n") { it.text.trim() }.trim()
}

fun medicalDocumentRotation(path: String): Int = runCatching { ExifInterface(path).rotationDegrees }.getOrDefault(0)

// Ajoute au texte du champ les lignes scannées qui n'y figurent pas encore.
fun mergeScannedText(current: String, scanned: String): String {
    val existing = current.lines().map { it.trim() }.toSet()
    val added = scanned.lines().map { it.trim() }.filter { it.isNotEmpty() && it !in existing }.distinct()
    return (listOf(current.trimEnd()) + added).filter { it.isNotBlank() }.joinToString("\n")
}

// Fichier de capture dans le cache, partagé avec l'appareil photo par le FileProvider de l'application.
internal fun newCaptureUri(context: Context): Pair<File, Uri> {
    val file = File(File(context.cacheDir, "scans").apply { mkdirs() }, "${UUID.randomUUID()}.jpg")
    return file to FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
}
