/*
 * Keeps local data encrypted with one AES-256 key, which storageKey creates on first use in the
 * no-backup directory and caches per path. Files pass through copyToEncryptedStorage and
 * readEncryptedStorage as a 12-byte IV followed by AES-GCM ciphertext. Preferences pass through
 * EncryptedPrefs, which serializes each value with Java serialization, seals it the same way and
 * stores it Base64-encoded in an ordinary SharedPreferences file. The migration and cleanup
 * functions move older cleartext preferences and documents into this storage and delete old
 * cleartext copies from the cache.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectOutputStream
import java.io.Serializable
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

private const val SECURE_PREFS = "jaldeza_secure_prefs"
private const val LEGACY_PREFS = "jaldeza_prefs"
private const val STORAGE_KEY_FILE = "jaldeza_storage.key"
/**
 * IV length in bytes. It is written in front of every sealed file and value, and readers split on
 * it, so writers and readers must agree on it.
 */
private const val IV_BYTES = 12

/**
 * Java-serializes the value and Base64-encodes the bytes with the standard alphabet.
 * decodeSerializable reverses both steps.
 */
fun encodeSerializable(value: Serializable): String {
    val bytes = ByteArrayOutputStream()
    ObjectOutputStream(bytes).use { it.writeObject(value) }
    return Base64.getEncoder().encodeToString(bytes.toByteArray())
}

/** Lit aussi les enregistrements de l'ancienne application (voir CompatibleObjectInputStream). */
fun decodeSerializable(raw: String): Any? =
    CompatibleObjectInputStream(ByteArrayInputStream(Base64.getDecoder().decode(raw))).use { it.readObject() }

/**
 * A single cached entry for the whole process: the key file's path and the key read from it. A
 * caller whose no-backup path differs makes storageKey read the file again and replaces the entry.
 */
private var cachedKey: Pair<String, SecretKey>? = null

/** Clé AES du stockage local, créée au premier usage et gardée hors sauvegarde. */
@Synchronized
internal fun storageKey(context: Context): SecretKey {
    // The function is @Synchronized, so two first callers cannot both generate and write a key.
    val file = File(context.noBackupFilesDir, STORAGE_KEY_FILE)
    cachedKey?.let { (path, key) -> if (path == file.path) return key }
    if (!file.isFile) {
        val created = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().encoded
        // The key is written to a side file and then renamed, so it only appears under its final
        // name once fully written. A failed rename throws through check.
        val tmp = File(file.path + ".tmp")
        tmp.writeBytes(created)
        check(tmp.renameTo(file)) { "Clé de stockage non enregistrée." }
    }
    // The key is read back from the file even just after it was created, so the cached key is
    // always the one on disk.
    return SecretKeySpec(file.readBytes(), "AES").also { cachedKey = file.path to it }
}

/**
 * Builds an AES-GCM cipher with a 128-bit tag from the shared key. Every caller draws a fresh
 * random IV for encryption and reads the stored IV for decryption.
 */
internal fun storageCipher(context: Context, mode: Int, iv: ByteArray): Cipher =
    Cipher.getInstance("AES/GCM/NoPadding").apply { init(mode, storageKey(context), GCMParameterSpec(128, iv)) }

/** Chiffre [source] dans [target] (vecteur d'initialisation puis données), en une seule écriture finale. */
fun copyToEncryptedStorage(context: Context, source: File, target: File): Boolean = runCatching {
    // A new random IV is drawn for each file, so encrypting the same source twice gives different
    // output.
    val iv = ByteArray(IV_BYTES).also { SecureRandom().nextBytes(it) }
    val cipher = storageCipher(context, Cipher.ENCRYPT_MODE, iv)
    val tmp = File(target.path + ".tmp")
    tmp.outputStream().use { out ->
        out.write(iv)
        // consumeCiphertext is given the cipher and a sink, and each byte array handed to the sink
        // is appended after the IV.
        source.inputStream().use { input -> consumeCiphertext(input, cipher) { out.write(it) } }
    }
    // Any exception along the way, or a failed rename, yields false. The partial .tmp file is
    // deleted only when the rename fails.
    tmp.renameTo(target) || run { tmp.delete(); false }
}.getOrDefault(false)

/** Contenu en clair d'un fichier écrit par [copyToEncryptedStorage]. */
fun readEncryptedStorage(context: Context, file: File): ByteArray {
    val bytes = file.readBytes()
    // The first 12 bytes are the IV and the rest is ciphertext with its GCM tag. A changed file or
    // a different key makes doFinal throw instead of returning data.
    return storageCipher(context, Cipher.DECRYPT_MODE, bytes.copyOf(IV_BYTES)).doFinal(bytes, IV_BYTES, bytes.size - IV_BYTES)
}

/**
 * Returns a new wrapper on each call, but every wrapper uses the same underlying preferences file.
 * It holds the application context, not the caller's.
 */
fun securePrefs(context: Context): SharedPreferences =
    EncryptedPrefs(context.applicationContext.getSharedPreferences(SECURE_PREFS, Context.MODE_PRIVATE), context.applicationContext)

/** Reprend les anciennes préférences en clair dans le stockage chiffré, puis les efface. */
fun migrateLegacyStorage(context: Context) {
    val legacy = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
    val old = legacy.all
    if (old.isEmpty()) return
    val secure = securePrefs(context)
    val editor = secure.edit()
    // Keys already present in the encrypted store are skipped, so values written there before
    // migration win over the old ones.
    old.forEach { (key, value) ->
        if (!secure.contains(key)) when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Set<*> -> editor.putStringSet(key, value.filterIsInstance<String>().toSet())
        }
    }
    // The old preferences are cleared only once the new values are committed, so a failed commit
    // leaves them for the next run.
    if (editor.commit()) legacy.edit().clear().commit()
}

/** L'ancien répertoire des dossiers patients en clair n'est plus utilisé. */
fun removeRetiredPatientDirectory(context: Context) {
    File(context.filesDir, "patients").deleteRecursively()
}

/** Chiffre les documents médicaux encore en clair (« .amb » ajouté au nom). */
fun migrateLocalFilesToEncryptedStorage(context: Context) {
    // A missing directory gives a null listing, and nothing happens. Files ending in .amb or .tmp
    // are skipped. A plain file is deleted only after its encrypted copy was written, so "a.pdf"
    // becomes "a.pdf.amb".
    File(context.filesDir, "medical_documents").listFiles()?.forEach { file ->
        if (file.isFile && !file.name.endsWith(".amb") && !file.name.endsWith(".tmp") &&
            copyToEncryptedStorage(context, file, File(file.path + ".amb"))
        ) file.delete()
    }
}

/** Les copies en clair (exports, aperçus) du cache ne restent pas plus de 10 minutes. */
fun cleanupStaleCleartextCache(context: Context) {
    // The limit is now minus 600000 ms. A file last modified 11 minutes ago is deleted, while one
    // modified 9 minutes ago is kept.
    val limit = System.currentTimeMillis() - 10 * 60_000L
    // The top-level "updates" entry is excluded. Elsewhere only files are deleted, and directories
    // stay in place.
    context.cacheDir.listFiles()?.filter { it.name != "updates" }?.forEach { entry ->
        entry.walkBottomUp().forEach { if (it.isFile && it.lastModified() < limit) it.delete() }
    }
}

/** Préférences dont chaque valeur est chiffrée avec la clé du stockage local. */
private class EncryptedPrefs(private val raw: SharedPreferences, private val context: Context) : SharedPreferences {
    /**
     * Serializes the boxed value, encrypts it under a fresh IV, and stores IV plus ciphertext as
     * one Base64 string.
     */
    private fun seal(value: Serializable): String {
        val iv = ByteArray(IV_BYTES).also { SecureRandom().nextBytes(it) }
        val plain = ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(value) } }.toByteArray()
        return Base64.getEncoder().encodeToString(iv + storageCipher(context, Cipher.ENCRYPT_MODE, iv).doFinal(plain))
    }

    /**
     * Returns null for a missing key and also for any decode, decryption or deserialization
     * failure. The typed getters then fall back to their default.
     */
    private fun open(key: String): Any? {
        val sealed = raw.getString(key, null) ?: return null
        return runCatching {
            val bytes = Base64.getDecoder().decode(sealed)
            val plain = storageCipher(context, Cipher.DECRYPT_MODE, bytes.copyOf(IV_BYTES)).doFinal(bytes, IV_BYTES, bytes.size - IV_BYTES)
            CompatibleObjectInputStream(ByteArrayInputStream(plain)).use { it.readObject() }
        }.getOrNull()
    }

    /**
     * Decrypts every stored key. A value that fails to open maps to null instead of being left
     * out.
     */
    override fun getAll(): Map<String, *> = raw.all.keys.associateWith { open(it) }
    /**
     * A value of another type also gives the default. For example, getString on a key stored with
     * putInt returns defValue.
     */
    override fun getString(key: String, defValue: String?) = open(key) as? String ?: defValue
    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: Set<String>?) = (open(key) as? Set<String>) ?: defValues
    override fun getInt(key: String, defValue: Int) = open(key) as? Int ?: defValue
    override fun getLong(key: String, defValue: Long) = open(key) as? Long ?: defValue
    override fun getFloat(key: String, defValue: Float) = open(key) as? Float ?: defValue
    override fun getBoolean(key: String, defValue: Boolean) = open(key) as? Boolean ?: defValue
    /**
     * Checks the raw store only, so no decryption happens and a key whose value cannot be opened
     * still counts as present.
     */
    override fun contains(key: String) = raw.contains(key)
    override fun edit(): SharedPreferences.Editor = Editor(raw.edit())
    /**
     * Listeners are registered on the raw preferences, so they are called with keys only, never
     * with decrypted values.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        raw.registerOnSharedPreferenceChangeListener(listener)
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        raw.unregisterOnSharedPreferenceChangeListener(listener)

    private inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor {
        private fun put(key: String, value: Serializable?): SharedPreferences.Editor {
            // A null value removes the key, as for plain SharedPreferences.
            if (value == null) editor.remove(key) else editor.putString(key, seal(value))
            return this
        }
        override fun putString(key: String, value: String?) = put(key, value)
        // The set is copied into a HashSet, which is serializable, before sealing.
        override fun putStringSet(key: String, values: Set<String>?) = put(key, values?.let { HashSet(it) })
        override fun putInt(key: String, value: Int) = put(key, value)
        override fun putLong(key: String, value: Long) = put(key, value)
        override fun putFloat(key: String, value: Float) = put(key, value)
        override fun putBoolean(key: String, value: Boolean) = put(key, value)
        // Returns this wrapper, not the inner editor, so chained puts keep going through seal.
        override fun remove(key: String): SharedPreferences.Editor = also { editor.remove(key) }
        override fun clear(): SharedPreferences.Editor = also { editor.clear() }
        override fun commit() = editor.commit()
        override fun apply() = editor.apply()
    }
}
