/*
 * Learns on the device which category a recognised document heading maps to, from the user's
 * corrections. A heading line is folded into one of a fixed set of keys. recordCorrection reads
 * the stored rules, adds a vote for that key and category, and writes the file back, while
 * activeRules returns only the keys that have at least two votes. Rules live in a line-based text
 * file under noBackupFilesDir, written through AtomicFile, and read rewrites that file whenever
 * cleaning it changed its content. A preferences flag, on by default, gates both of these entry
 * points.
 */
package fr.jaldeza.app

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.io.IOException
import java.text.Normalizer
import java.util.Locale

/** Apprentissage local, désactivable et limité aux en-têtes techniques. */
internal object MedicalDocumentLearning {
    private const val PREFS = "medical_layout_consent_v1"
    private const val ENABLED = "enabled"
    private const val FILE_NAME = "medical_layout_rules_v1.txt"
    private const val LIMIT = 24
    /**
     * 90 days in milliseconds; decode drops any rule whose updatedAt is this old or older.
     */
    private const val RETENTION_MS = 90L * 24L * 60L * 60L * 1000L

    private val headings = mapOf(
        "prescriptions en cours" to "prescriptions", "tableau des prises" to "prises",
        "tableau de posologie" to "posologie", "therapeutique en cours" to "therapeutique",
        "medicaments a administrer" to "administrer", "synthese clinique" to "synthese",
        "renseignements medicaux" to "renseignements", "historique de sante" to "historique",
        "antecedents declaratifs" to "declaratifs", "habitudes quotidiennes" to "habitudes",
        "situation clinique" to "situation", "intolerances declarees" to "intolerances",
        "situation sociale" to "social", "situation familiale" to "famille",
        "environnement de vie" to "environnement", "autonomie au quotidien" to "autonomie",
        "pathologies chroniques" to "chroniques", "antecedents operatoires" to "operatoires")

    private val allowedCategories = setOf(
        MedicalDocumentCategory.ALLERGY, MedicalDocumentCategory.MEDICATION,
        MedicalDocumentCategory.MEDICAL_HISTORY,
        MedicalDocumentCategory.SURGICAL_HISTORY, MedicalDocumentCategory.COMORBIDITY,
        MedicalDocumentCategory.LIFESTYLE)

    fun headingToken(line: String): String? {
        // Lowercases, strips accents through NFD decomposition and mark removal, and collapses
        // each run of other characters into one space, so "Synthèse  Clinique :" becomes "synthese
        // clinique", which maps to "synthese".
        val folded = Normalizer.normalize(line.lowercase(Locale.FRANCE), Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .replace(Regex("[^a-z0-9]+"), " ").trim()
        return headings[folded]
    }

    /**
     * "synthese", "renseignements" and "situation" have no default here and yield null.
     */
    internal fun defaultCategory(key: String): MedicalDocumentCategory? = when (key) {
        "prescriptions", "prises", "posologie", "therapeutique", "administrer" ->
            MedicalDocumentCategory.MEDICATION
        "historique", "declaratifs" -> MedicalDocumentCategory.MEDICAL_HISTORY
        "intolerances" -> MedicalDocumentCategory.ALLERGY
        "operatoires" -> MedicalDocumentCategory.SURGICAL_HISTORY
        "chroniques" -> MedicalDocumentCategory.COMORBIDITY
        "habitudes", "social", "famille", "environnement", "autonomie" ->
            MedicalDocumentCategory.LIFESTYLE
        else -> null
    }

    fun isEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ENABLED, true)

    @Synchronized
    fun setEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(ENABLED, enabled).apply()
        // Disabling also deletes the stored rules, so re-enabling starts from none.
        if (!enabled) clear(context)
    }

    private fun storage(context: Context): AtomicFile =
        AtomicFile(File(context.noBackupFilesDir, FILE_NAME))

    /**
     * Rules with an unknown key or a disallowed category are dropped, so every line written passes
     * decode's key and category checks.
     */
    internal fun encode(rules: List<MedicalLayoutRule>): String = rules
        .filter { it.key in headings.values && it.category in allowedCategories }
        .joinToString("\n") { "v1|${it.key}|${it.category.wire}|${it.votes}|${it.updatedAt}" }

    internal fun decode(serialized: String, now: Long): List<MedicalLayoutRule> = serialized
        .lineSequence().mapNotNull { line ->
            val fields = line.split('|')
            // A line survives only with exactly five fields, the "v1" tag, a known key, votes in
            // 1..9, and an updatedAt inside the retention window and not in the future; distinctBy
            // then keeps the first line per key, and at most 24 are kept.
            if (fields.size != 5 || fields[0] != "v1" || fields[1] !in headings.values) null
            else {
                val category = allowedCategories.firstOrNull { it.wire == fields[2] }
                val votes = fields[3].toIntOrNull()
                val updated = fields[4].toLongOrNull()
                if (category == null || votes == null || updated == null || votes !in 1..9 ||
                    updated > now || updated <= now - RETENTION_MS) null
                else MedicalLayoutRule(fields[1], category, votes, updated)
            }
        }.distinctBy { it.key }.take(LIMIT).toList()

    internal fun vote(rules: List<MedicalLayoutRule>, key: String?,
                      category: MedicalDocumentCategory, now: Long): List<MedicalLayoutRule> {
        // A null or unknown key, or a disallowed category, leaves the list unchanged, which also
        // guarantees that key!! below is non-null.
        if (key !in headings.values || category !in allowedCategories) return rules
        val others = rules.filterNot { it.key == key }
        // Counting continues only when the same category was stored. For example, "prises" with
        // MEDICATION at 3 votes becomes 4, but a switch to ALLERGY restarts at 1 and replaces it.
        val previous = rules.firstOrNull { it.key == key && it.category == category }
        val votes = ((previous?.votes ?: 0) + 1).coerceAtMost(9)
        // Sorting newest first means take(LIMIT) drops the least recently updated rules beyond 24.
        return (others + MedicalLayoutRule(key!!, category, votes, now))
            .sortedByDescending { it.updatedAt }.take(LIMIT)
    }

    private fun write(context: Context, rules: List<MedicalLayoutRule>) {
        // An empty list deletes the file rather than writing an empty one.
        if (rules.isEmpty()) {
            storage(context).delete()
            return
        }
        val file = storage(context)
        val output = file.startWrite()
        try {
            output.write(encode(rules).toByteArray(Charsets.UTF_8))
            file.finishWrite(output)
        } catch (exception: Exception) {
            // Discards the partial write so the previous file stays intact before rethrowing.
            file.failWrite(output)
            throw exception
        }
    }

    @Synchronized
    private fun read(context: Context): List<MedicalLayoutRule> {
        val text = try {
            storage(context).openRead().bufferedReader(Charsets.UTF_8)
                .use { it.readText() }
        } catch (exception: IOException) {
            // A missing or unreadable file counts as no rules.
            return emptyList()
        }
        val decoded = decode(text, System.currentTimeMillis())
        // When cleaning dropped or changed lines, the file is rewritten; if that rewrite fails, no
        // rules are returned.
        if (text.trim() != encode(decoded) && runCatching { write(context, decoded) }
                .isFailure) return emptyList()
        return decoded
    }

    @Synchronized
    fun activeRules(context: Context): Map<String, MedicalDocumentCategory> =
        if (!isEnabled(context)) emptyMap()
        else read(context).filter { it.votes >= 2 }.associate { it.key to it.category }

    @Synchronized
    fun recordCorrection(context: Context, key: String?,
                         category: MedicalDocumentCategory) {
        if (!isEnabled(context) || key !in headings.values ||
            category !in allowedCategories) return
        write(context, vote(read(context), key, category, System.currentTimeMillis()))
    }

    @Synchronized
    fun clear(context: Context) = storage(context).delete()
}
