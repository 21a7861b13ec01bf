/*
 * Pure helpers that turn the distribution channel and a PlayAccessUi state into feature gates and
 * French interface texts. Outside Play distribution, only the server flag decides; on Play,
 * PlayAccessUi.allowsFeature must also agree. The banner and PIN texts depend only on their
 * inputs, through ordered when branches.
 */
package fr.jaldeza.app

/**
 * PlayAccessUi.reviewTransmissionAuthorized requires reviewHospitalId to equal this exact value.
 */
internal const val PLAY_REVIEW_HOSPITAL_ID = "review-google-play-hospital"

internal fun distributionFeatureEnabled(
  playDistribution: Boolean,
  serverEnabled: Boolean,
  access: PlayAccessUi,
  key: String,
): Boolean = serverEnabled && (!playDistribution || access.allowsFeature(key))

/**
 * The first matching branch wins, so review accounts never see subscription text. isActive reads
 * the raw status, while isTrial uses the effective status, so a trial past its end date falls
 * through to the suspended/expired text.
 */
internal fun playAccessBannerDetail(access: PlayAccessUi): String = when {
  access.reviewMode && access.isActive() ->
    "Mode de revue : données fictives uniquement. Envoi de test possible uniquement vers la destination synthétique, jamais vers un hôpital réel."
  access.reviewMode ->
    "Accès de revue inactif. Synchronisez vos droits avant le test ; aucun hôpital réel n’est autorisé."
  access.isTrial() ->
    "Essai de 5 jours : bilan local uniquement, aucune transmission serveur. L’assistant clinique et l’aide aux médicaments ne font pas partie de Google Play."
  access.hospitalAuthorized ->
    "Abonnement Terrain actif : bilan et envoi hospitalier autorisés vers l’établissement rattaché. Aucune aide clinique ou médicamenteuse sur Google Play."
  access.isActive() ->
    "Abonnement Terrain actif : bilan disponible. Envoi hospitalier en attente de rattachement confirmé par l’établissement. Aucune aide clinique ou médicamenteuse sur Google Play."
  else ->
    "Accès Terrain suspendu ou expiré : synchronisez vos droits. Les bilans locaux ne sont pas supprimés."
}

/**
 * When setup is false the lock title is the same on every channel.
 */
internal fun localPinProtectionTitle(playDistribution: Boolean, setup: Boolean): String = when {
  !setup -> "JALDEZA VERROUILLÉ"
  playDistribution -> "PROTECTION DE L'APPLICATION"
  else -> "PROTECTION DE LA TABLETTE"
}

/**
 * The branch order covers all four combinations of setup and channel, and the setup cases are
 * tested first.
 */
internal fun localPinProtectionMessage(playDistribution: Boolean, setup: Boolean): String = when {
  setup && playDistribution -> "Créez le code confidentiel de cette application. Il sera demandé après deux minutes hors de l'application."
  setup -> "Créez le code confidentiel de cette tablette. Il sera demandé après deux minutes hors de l'application."
  playDistribution -> "Saisissez le code confidentiel d'JaldeZa pour accéder aux bilans."
  else -> "Saisissez le code confidentiel de cette tablette pour accéder aux bilans."
}
