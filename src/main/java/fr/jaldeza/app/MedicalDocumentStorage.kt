/*
 * Keeps a medical document source in encrypted app storage and computes SHA-256 fingerprints for
 * single pages and page batches. The store step hashes the plain source first, copies it encrypted
 * under a random name in medical_documents, and returns the new PhotoItem with that hash.
 */
package fr.jaldeza.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

internal suspend fun storeMedicalDocumentSource(
    context: Context,
    source: File,
): Pair<PhotoItem, String> = withContext(Dispatchers.IO) {
    // Hashing first checks the file, so a missing, empty or oversized source throws before any
    // directory or copy is made.
    val digest = medicalDocumentSourceHash(source)
    val stored = File(File(context.filesDir, "medical_documents").apply { mkdirs() }, "${UUID.randomUUID()}.jpg.amb")
    if (!copyToEncryptedStorage(context, source, stored)) error("Impossible de conserver le document chiffré.")
    Pair(
        PhotoItem(
            category = "Document médical",
            path = stored.absolutePath,
            dateTime = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(Date()),
            rotationDegrees = medicalDocumentRotation(source.absolutePath),
        ),
        digest,
    )
}

internal fun medicalDocumentSourceHash(source: File): String {
    // Accepts 1 to 26,214,400 bytes (25 MiB); otherwise throws IllegalArgumentException.
    require(source.isFile && source.length() in 1..26_214_400L) { "Document source introuvable." }
    val md = MessageDigest.getInstance("SHA-256")
    source.inputStream().use { input ->
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            md.update(buffer, 0, read)
        }
    }
    // Each byte becomes two lowercase hex digits, giving 64 characters.
    return md.digest().joinToString("") { "%02x".format(it) }
}

internal fun medicalDocumentBatchHash(pageHashes: List<String>): String {
    require(pageHashes.isNotEmpty())
    // A one-page batch reuses that page's hash unchanged.
    if (pageHashes.size == 1) return pageHashes.single()
    // Deduplicating and sorting ignore page order and repeats: hashes [b, a, b] give the same
    // result as [a, b].
    val payload = pageHashes.distinct().sorted().joinToString("\n")
    return MessageDigest.getInstance("SHA-256").digest(payload.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
