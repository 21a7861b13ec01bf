/*
 * Builds a French user-facing message for a rejected PDF upload. A known reason code takes
 * priority; otherwise the HTTP status picks the text. A well-formed request id is then appended as
 * a reference.
 */
package fr.jaldeza.app

internal fun pdfUploadRejectionMessage(status: Int?, reason: String?, requestId: String?): String {
    // The reason wins over the status. For example, reason PDF_TYPE with status 400 yields the
    // PDF_TYPE text, not the 400 text.
    val base = when (reason) {
        "PDF_TYPE" -> "Le document envoyé n'est pas reconnu comme un fichier PDF."
        "PDF_EMPTY" -> "PDF vide ou incomplet : le document reste à vérifier."
        "PDF_TOO_LARGE" -> "PDF trop volumineux (maximum 25 Mo)."
        "PDF_INVALID" -> "Structure du PDF incomplète ou illisible."
        "PDF_ENCRYPTED" -> "Le PDF est chiffré ou protégé par un mot de passe."
        "PDF_ACTIVE_CONTENT" -> "Le PDF contient une fonction active interdite par le serveur."
        "PDF_COMPLEXITY" -> "Le PDF dépasse les limites de traitement sécurisé du serveur."
        "PDF_HEADER" -> "Format ou version du PDF non pris en charge."
        "PDF_EOF" -> "Structure du PDF incomplète ou illisible."
        "PDF_VALIDATION_BUSY" -> "Vérification PDF occupée : réessayez après le délai indiqué."
        "PDF_VALIDATION_UNAVAILABLE" -> "Vérification PDF temporairement indisponible."
        else -> when (status) {
            400 -> "PDF refusé par le serveur : conserver l'envoi et faire vérifier le document."
            401, 403 -> "Accès tablette refusé : contactez le responsable JaldeZa."
            413 -> "PDF trop volumineux (maximum 25 Mo)."
            415 -> "Type de fichier refusé : un PDF est attendu."
            429 -> "Trop de tentatives : attendez au moins une minute avant de réessayer."
            in 500..599 -> "Serveur temporairement indisponible : conserver le PDF en attente."
            // A null status gets the network or timeout message. Any status not listed here, such
            // as 302, falls to the generic text that includes the code.
            null -> "Réseau indisponible ou délai dépassé : conserver le PDF en attente."
            else -> "Envoi non confirmé (HTTP $status)."
        }
    }
    // Only a hyphenated 8-4-4-4-12 hexadecimal id is kept. A null id or any other format drops the
    // reference suffix entirely.
    val rid = requestId?.takeIf { it.matches(Regex("[a-fA-F0-9]{8}(-[a-fA-F0-9]{4}){3}-[a-fA-F0-9]{12}")) }
    val suffix = rid?.let { " Référence technique : $it" }.orEmpty()
    return base + suffix
}
