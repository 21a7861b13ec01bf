/*
 * Checks that the encrypted PDF exists, writes its decrypted bytes to a cache file and opens a
 * share chooser on a FileProvider URI for that file.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File

// Shares the clear content of a pending PDF's encrypted copy (through the exports cache that the FileProvider serves).
internal class MainActivityEnvoisEnAttenteScreenClosure1x3x2x1x1x2(
    private val scope: ColumnScope,
    private val context: Context,
    private val entry: PendingSendEntry,
    private val status: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val source = File(entry.pdfPath)
        if (!source.isFile) {
            status.value = "PDF local introuvable : régénérez-le depuis le dossier."
            return
        }
        // The file is named from the entry id, so sharing the same entry again overwrites the same
        // cache file.
        val shared = File(File(context.cacheDir, "exports").apply { mkdirs() }, "envoi-${entry.id}.pdf")
            .apply { writeBytes(readEncryptedStorage(context, source)) }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", shared)
        val send = Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The read grant lets the receiving app open the URI, and FLAG_ACTIVITY_NEW_TASK lets
        // startActivity run from a context that may not be an activity.
        context.startActivity(Intent.createChooser(send, "Partager le PDF").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
