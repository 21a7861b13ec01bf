package fr.jaldeza.app

import android.content.Context
import android.net.ConnectivityManager
import java.io.File
import java.net.Inet4Address

/** Clé (préférences sécurisées) du mot de passe FTP que le PC-ECG500 utilise pour déposer ses PDF. */
const val ECG_FTP_PASSWORD_KEY = "ecg_ftp_password"

/** Archive chiffrée du PDF reçu ; le fichier temporaire en clair est effacé par le serveur FTP. */
fun protectIncomingEcgPdf(context: Context, temporary: File, destination: File): Boolean =
    copyToEncryptedStorage(context, temporary, destination)

/** Adresses IPv4 de la tablette sur le réseau actif (Wi-Fi de l'ambulance), à saisir sur le PC-ECG500. */
fun localEcgReceiverAddresses(context: Context): List<String> {
    val connectivity = context.getSystemService(ConnectivityManager::class.java) ?: return emptyList()
    val link = connectivity.getLinkProperties(connectivity.activeNetwork) ?: return emptyList()
    return link.linkAddresses.map { it.address }
        .filter { it is Inet4Address && !it.isLoopbackAddress }
        .mapNotNull { it.hostAddress }
}

/** PDF reçus par FTP pour ce bilan (dossier de la session ECG), du plus ancien au plus récent. */
fun receivedEcgPdfs(context: Context, ecgReceptionId: String): List<File> =
    File(context.filesDir, "jaldeza_ecg_inbox/$ecgReceptionId")
        .listFiles { file -> file.isFile && file.name.endsWith(".pdf.amb") }.orEmpty()
        .sortedBy { it.lastModified() }
