package fr.jaldeza.app

/** Maps launch diagnostics to the most specific recovery action. */
internal fun terrainAction(title: String): TerrainAction = when (title) {
    "Date et heure" -> TerrainAction(
        "Activez la date, l’heure et le fuseau horaire automatiques dans Android, puis revenez relancer le contrôle.",
        "RÉGLER DATE ET HEURE",
        setting = "clock"
    )

    "Espace de stockage" -> TerrainAction(
        "Libérez de l’espace sur l’appareil, puis relancez le contrôle. Conservez les documents et bilans qui n’ont pas encore été transmis.",
        "OUVRIR LE STOCKAGE",
        setting = "storage"
    )

    "Mémoire disponible" -> TerrainAction(
        "Fermez les applications inutilisées. Si nécessaire, sauvegardez votre bilan avant de redémarrer l’appareil, puis relancez le contrôle.",
        "OUVRIR LES RÉGLAGES",
        setting = "general"
    )

    "Batterie" -> TerrainAction(
        "Branchez l’appareil sur un chargeur et vérifiez le câble. Consultez les réglages de batterie si le niveau ne remonte pas.",
        "OUVRIR LA BATTERIE",
        setting = "battery"
    )

    "File d'envois", "File d'attente" -> TerrainAction(
        "Ouvrez le centre des envois pour consulter les documents en attente et réessayer leur transmission. Un fichier introuvable doit être régénéré depuis le bilan conservé.",
        "OUVRIR LES ENVOIS",
        route = "envois_attente"
    )

    "Brouillons et signatures" -> TerrainAction(
        "Vérifiez les versions du brouillon conservées. Si l’erreur persiste, contactez l’administrateur avant de fermer l’application ou de supprimer ses données.",
        "VOIR LES BROUILLONS",
        route = "brouillons"
    )

    "Connexion Internet", "Canal de mise à jour", "Serveur JaldeZa",
    "Services en ligne" -> TerrainAction(
        "Vérifiez le Wi-Fi ou les données mobiles, puis relancez le contrôle. Si Internet fonctionne et que le serveur reste indisponible, contactez le bureau. Les envois restent en attente.",
        "OUVRIR INTERNET",
        setting = "network"
    )

    "Appareil photo" -> TerrainAction(
        "Autorisez l’appareil photo dans les permissions d’JaldeZa. Vérifiez aussi qu’une application caméra est installée. Revenez ensuite relancer le contrôle.",
        "OUVRIR LES PERMISSIONS",
        setting = "app"
    )

    "Permission de mise à jour" -> TerrainAction(
        "Autorisez cette application à installer ses mises à jour, puis revenez dans JaldeZa.",
        "AUTORISER LES MISES À JOUR",
        setting = "install"
    )

    "Stockage photos / ECG" -> TerrainAction(
        "Libérez de l’espace sur l’appareil, puis relancez le contrôle. Conservez les documents et bilans qui n’ont pas encore été transmis.",
        "OUVRIR LE STOCKAGE",
        setting = "storage"
    )

    "Réception ECG" -> TerrainAction(
        "Ouvrez Photos / ECG pour vérifier et configurer la réception ECG, puis relancez le contrôle.",
        "OUVRIR PHOTOS / ECG",
        route = "photos"
    )

    "Fichiers joints au bilan" -> TerrainAction(
        "Vérifiez les pièces jointes et ajoutez à nouveau les photos ou pages ECG introuvables avant l’envoi.",
        "VÉRIFIER LES PIÈCES JOINTES",
        route = "photos"
    )

    "Génération PDF" -> TerrainAction(
        "Vérifiez l’espace disponible et réessayez la génération depuis l’export. Si l’erreur persiste, contactez l’administrateur en conservant le bilan.",
        "OUVRIR L’EXPORT",
        route = "export"
    )

    "Sauvegarde du brouillon", "Sérialisation du bilan" -> TerrainAction(
        "Vérifiez les versions du brouillon conservées. Si l’erreur persiste, contactez l’administrateur avant de fermer l’application ou de supprimer ses données.",
        "VOIR LES BROUILLONS",
        route = "brouillons"
    )

    "Authentification appareil", "Authentification tablette",
    "Authentification et mises à jour" -> TerrainAction(
        "Demandez un code d’activation à l’administrateur, puis utilisez-le pour activer cet appareil.",
        "OUVRIR L’ACTIVATION",
        route = "activation"
    )

    else -> TerrainAction(
        "Relancez l’autotest. Si l’erreur persiste, communiquez ce message à l’administrateur.",
        "RELANCER LE CONTRÔLE",
        route = "retest"
    )
}
