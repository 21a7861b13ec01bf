/*
 * Turns a photo of an insurance bulletin into a NIR, an AMC number and a mutuelle name.
 * readBulletinAdministration runs ML Kit text recognition on the image and passes the text to
 * bulletinAdministrationFromText. That function reports a field only when exactly one candidate is
 * found. The caller then shows BulletinAdministrationDialog with the stored and detected values,
 * and the user confirms or edits them.
 */
package fr.jaldeza.app

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File
import java.text.Normalizer
import java.util.Locale

/**
 * Each field is an empty string when it is unknown or ambiguous.
 */
data class BulletinAdministration(val nir: String = "", val amc: String = "", val mutuelle: String = "")

fun bulletinAdministrationFromText(text: String): BulletinAdministration {
    // Upper case without accents, used for all keyword comparisons
    fun normalized(value: String): String =
        Normalizer.normalize(value.uppercase(Locale.ROOT), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")
    /**
     * Input is capped at 60,000 characters and blank lines are dropped, so "next line" below means
     * the next non-blank line.
     */
    val lines = text.take(60_000).lines().map(String::trim).filter(String::isNotBlank)
    /**
     * Matches digits joined by spaces, tabs, dots or hyphens, so "1 85 05 78" is one match.
     */
    val numberPattern = Regex("""[0-9](?:[ \t.-]*[0-9])*""")
    fun isValidNir(digits: String): Boolean {
        // Rejects a wrong length and runs of one repeated digit such as fifteen zeros.
        if (digits.length != 15 || digits.matches(Regex("(.)\\1{14}"))) return false
        // The 13-digit body fits in a Long. For example, if body % 97 is 5, the key must be 92.
        val body = digits.dropLast(2).toLongOrNull() ?: return false
        val key = digits.takeLast(2).toLongOrNull() ?: return false
        // The two last digits are the key: 97 minus the body modulo 97
        return 97 - body % 97 == key
    }
    fun nirDigits(match: MatchResult) = match.value.filter(Char::isDigit)
    /**
     * Every valid NIR on every line is kept and duplicates are removed; a single distinct NIR is
     * required at the end.
     */
    val nirs = lines.flatMap { line -> numberPattern.findAll(line).map(::nirDigits).filter(::isValidNir).toList() }.distinct()
    val normalizedLines = lines.map(::normalized)
    /**
     * An AMC candidate has exactly nine digits and is not one repeated digit.
     */
    fun isAmcNumber(digits: String) = digits.length == 9 && !digits.matches(Regex("(.)\\1{8}"))
    fun amcDigits(match: MatchResult) = match.value.filter(Char::isDigit)
    /**
     * Only lines whose accent-free form names AMC, MUTUELLE or COMPLEMENTAIRE are searched, so
     * "Complémentaire" also qualifies.
     */
    val amcNumbers = lines.flatMapIndexed { index, line ->
        if (!Regex("\\bAMC\\b|MUTUELLE|COMPLEMENTAIRE").containsMatchIn(normalizedLines[index])) emptyList() else {
            val same = numberPattern.findAll(line).map(::amcDigits).filter(::isAmcNumber).toList()
            if (same.isNotEmpty()) same else {
                // The number may stand alone on the following line
                val next = lines.getOrNull(index + 1).orEmpty()
                // The following line must hold only digits and separators; nineDigitNumber keeps
                // it only if it has exactly nine digits.
                if (Regex("[0-9 \\t.-]+").matches(next)) nineDigitNumber(next) else emptyList()
            }
        }
    }.distinct()
    /**
     * Collapses whitespace and trims edge punctuation. It then returns null for a length outside
     * 2..80, no letters, more than two digits, a web address, a field label or a generic card
     * title.
     */
    fun cleanInsuranceName(value: String): String? {
        val text = value.replace(Regex("\\s+"), " ").trim(' ', '-', ':', '=', '|')
        if (text.length !in 2..80 || text.none(Char::isLetter) || text.count(Char::isDigit) > 2) return null
        val norm = normalized(text)
        if (norm.startsWith("HTTP") || norm.contains("WWW.")) return null
        // The optional "N°"/"NO" prefix also rejects labels such as "N° ADHERENT" or "NO CONTRAT".
        if (Regex("^(?:N[°ºO.]?\\s*)?(?:AMC|AMO|NIR|NUMERO|ADHERENT|BENEFICIAIRE|CONTRAT|GARANTIE|VALIDITE|TELEPHONE|TEL|SERVICE CLIENT)\\b").containsMatchIn(norm)) return null
        if (norm in setOf("CARTE DE TIERS PAYANT", "CARTE TIERS PAYANT", "TIERS PAYANT", "CARTE MUTUELLE", "COMPLEMENTAIRE SANTE", "ASSURANCE SANTE", "SANTE", "PREVOYANCE")) return null
        return text
    }
    /**
     * One distinct name is returned as is. With several names, the longest wins only if it
     * contains all the others, so "MGEN" plus "MGEN SANTE" gives "MGEN SANTE", while two unrelated
     * names give "". An empty list also gives "".
     */
    fun uniqueName(values: List<String>): String {
        val unique = values.filter(String::isNotBlank).distinctBy(::normalized)
        if (unique.size == 1) return unique.single()
        val longest = unique.maxByOrNull(String::length).orEmpty()
        val normalizedLongest = normalized(longest)
        return if (longest.isNotBlank() && unique.all { normalizedLongest.contains(normalized(it)) }) longest else ""
    }
    /**
     * Case-insensitive match for "Mutuelle : X", "Organisme complémentaire = X" and similar
     * labels, capturing the text after the separator.
     */
    val mutuelleNames = lines.mapNotNull { line ->
        val label = Regex("(?i)^(?:(?:nom\\s+(?:de\\s+la\\s+)?)?(?:mutuelle|organisme\\s+compl[ée]mentaire|compl[ée]mentaire\\s+sant[ée]|assurance\\s+sant[ée]|organisme))\\s*[:=\\-]\\s*(.+)$").find(line)
        label?.groupValues?.get(1)?.let(::cleanInsuranceName)
    }.distinctBy(::normalized)
    val brandPattern = Regex("\\b(?:MUTUELLE|SANTE|PREVOYANCE|HARMONIE|AESIO|MGEN|MNH|MNT|MALAKOFF|HUMANIS|APIVIA|VIASANTE|MUTUALIA|OCIANE|MATMUT|KLESIA|UNEO|INTERIALE|AG2R|PRO\\s+BTP|CCMO|SOLIMUT|ALAN|SWISSLIFE|ALLIANZ|GENERALI|GROUPAMA|AXA|MACIF|MAIF|MMA|ALPTIS|APRIL|HEYME|MUTEST|SMATIS|IDENTITES)\\b")
    /**
     * On a line with a known brand word, the whole line is taken as the name candidate.
     */
    val mutuelleBrands = lines.mapIndexedNotNull { i, line ->
        if (brandPattern.containsMatchIn(normalizedLines[i])) cleanInsuranceName(line) else null
    }.distinctBy(::normalized)
    /**
     * Labelled names take precedence. Brand lines are used only when no labelled name exists, so
     * conflicting labels give "" instead of a brand guess.
     */
    val mutuelle = uniqueName(mutuelleNames).ifBlank {
        if (mutuelleNames.isNotEmpty()) "" else uniqueName(mutuelleBrands)
    }
    /**
     * singleOrNull turns zero or several distinct candidates into an empty field.
     */
    return BulletinAdministration(nirs.singleOrNull().orEmpty(), amcNumbers.singleOrNull().orEmpty(), mutuelle)
}

/**
 * Returns a one-element list when the digits number nine, and an empty list otherwise.
 */
private fun nineDigitNumber(value: String): List<String> {
    val digits = value.filter(Char::isDigit)
    return listOf(digits).filter { it.length == 9 }
}

/**
 * Takes ownership of the file and deletes it once recognition ends. The callback gets the parsed
 * data with true on success, or empty data with false on failure.
 */
fun readBulletinAdministration(context: Context, file: File, result: (BulletinAdministration, Boolean) -> Unit) {
    val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    try {
        recognizer.process(InputImage.fromFilePath(context, Uri.fromFile(file)))
            .addOnSuccessListener { visionText ->
                result(bulletinAdministrationFromText(visionText.text), true)
            }
            .addOnFailureListener {
                result(BulletinAdministration(), false)
            }
            .addOnCompleteListener {
                // The complete listener runs on both success and failure, so the recognizer is
                // released and the image removed in either case.
                recognizer.close()
                file.delete()
            }
    } catch (e: Exception) {
        recognizer.close()
        file.delete()
        result(BulletinAdministration(), false)
    }
}

/**
 * Each field starts from the stored value and uses the detected one only when the stored value is
 * blank. The Cancel and "Garder" buttons both call onCancel without saving.
 */
@Composable
fun BulletinAdministrationDialog(
    current: BulletinAdministration,
    detected: BulletinAdministration,
    onCancel: () -> Unit,
    onConfirm: (BulletinAdministration) -> Unit,
    title: String = "Vérifier les informations du bulletin",
    preserveExisting: Boolean = false,
) {
    var nir by remember { mutableStateOf(current.nir.ifBlank { detected.nir }) }
    var amc by remember { mutableStateOf(current.amc.ifBlank { detected.amc }) }
    var mutuelle by remember { mutableStateOf(current.mutuelle.ifBlank { detected.mutuelle }) }
    // The state is read when the button is clicked, so the edited values are used. Spaces are
    // stripped from the NIR, and the other two fields go through normalizeOptionalAmc and
    // cleanMutuelleName.
    val save = remember(onConfirm) {
        { onConfirm(BulletinAdministration(nir.replace(" ", ""), normalizeOptionalAmc(amc), cleanMutuelleName(mutuelle))) }
    }
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(title) },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("Comparez avec la photo. Les informations déjà saisies sont conservées. Un champ absent ou illisible reste à compléter.")
                // Warns only when both NIRs are present and the digits of the stored one differ
                // from the detected one.
                if (current.nir.isNotBlank() && detected.nir.isNotBlank() && current.nir.filter(Char::isDigit) != detected.nir) {
                    Text("Le numéro lu diffère du dossier : vérifiez qu’il s’agit du bon patient.")
                }
                OutlinedTextField(
                    value = nir,
                    onValueChange = { nir = it },
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = preserveExisting && current.nir.isNotBlank(),
                    label = { Text("NIR (15 chiffres)") }
                )
                OutlinedTextField(
                    value = amc,
                    onValueChange = { amc = it },
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = preserveExisting && current.amc.isNotBlank(),
                    label = { Text("AMC (13 chiffres)") }
                )
                OutlinedTextField(
                    value = mutuelle,
                    onValueChange = { mutuelle = it },
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = preserveExisting && current.mutuelle.isNotBlank(),
                    label = { Text("Mutuelle") }
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = save
            ) { Text("Valider") }
        },
        dismissButton = {
            TextButton(onClick = onCancel) { Text("Garder") }
        }
    )
}
