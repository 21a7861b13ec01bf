/*
 * Builds a French-labelled catalogue of trauma anatomy, plus fixed lists of sides, lesion types,
 * mechanisms and interventions. The region catalogue is built once, at initialisation, by calling
 * regions for each parent group. regions derives each id and picks the sides that region may take.
 * traumaRegions filters the catalogue by parent, and traumaAnatomicalDisplay joins a label with a
 * chosen side.
 */
package fr.jaldeza.app

/**
 * Must stay declared above traumaAnatomyRegions, because top-level properties in a file initialise
 * in textual order and regions reads this list while that catalogue is built.
 */
val TRAUMA_SIDES = listOf("Gauche", "Droit", "Médian", "Bilatéral")

/**
 * Regions keep the order they are added here, group by group, and traumaRegions returns them in
 * that order; a label may equal its parent, as "Bras" under "Bras", giving "bras.bras".
 */
val traumaAnatomyRegions: List<TraumaAnatomicalRegion> = buildList {
    addAll(
        regions(
            "Tête",
            "Crâne", "Front", "Tempe", "Arcade sourcilière", "Œil", "Paupière", "Nez",
            "Arête nasale", "Narine", "Pommette", "Joue", "Bouche", "Lèvre supérieure",
            "Lèvre inférieure", "Dents", "Mâchoire", "Menton", "Oreille", "Pavillon",
            "Région rétro-auriculaire"
        )
    )
    addAll(regions("Cou", "Cou antérieur", "Cou postérieur", "Rachis cervical"))
    addAll(
        regions(
            "Tronc",
            "Clavicule", "Thorax", "Sternum", "Côtes", "Région pectorale", "Abdomen",
            "Flanc", "Région lombaire", "Rachis dorsal", "Rachis lombaire", "Sacrum"
        )
    )
    addAll(regions("Bras", "Épaule", "Bras", "Coude", "Avant-bras", "Poignet"))
    addAll(
        regions(
            "Main",
            "Paume", "Dos de la main", "Éminence thénar", "Éminence hypothénar", "Carpe",
            "1er métacarpien", "2e métacarpien", "3e métacarpien", "4e métacarpien",
            "5e métacarpien", "Pouce", "Index", "Majeur", "Annulaire", "Auriculaire",
            "Phalange proximale", "Phalange moyenne", "Phalange distale",
            "Articulation métacarpo-phalangienne", "Articulation interphalangienne"
        )
    )
    addAll(regions("Bassin", "Bassin", "Hanche", "Périnée"))
    // "Fibula / péroné" becomes "jambe.fibula___péroné": the space, the slash and the second space
    // each turn into an underscore, and accents are kept.
    addAll(
        regions(
            "Jambe",
            "Cuisse", "Genou", "Rotule", "Creux poplité", "Jambe", "Tibia",
            "Fibula / péroné", "Mollet", "Cheville", "Malléole interne", "Malléole externe"
        )
    )
    addAll(
        regions(
            "Pied",
            "Talon", "Plante du pied", "Dos du pied", "Tarse", "1er métatarsien",
            "2e métatarsien", "3e métatarsien", "4e métatarsien", "5e métatarsien",
            "Gros orteil", "2e orteil", "3e orteil", "4e orteil", "5e orteil",
            "Phalanges des orteils"
        )
    )
}

val TRAUMA_LESION_TYPES = listOf(
    "Douleur", "Sensibilité", "Plaie", "Plaie pénétrante", "Hémorragie", "Hématome",
    "Ecchymose", "Œdème", "Déformation", "Suspicion de fracture", "Fracture ouverte",
    "Suspicion de luxation", "Entorse", "Écrasement", "Amputation complète",
    "Amputation partielle", "Brûlure", "Morsure", "Corps étranger", "Paresthésie",
    "Parésie", "Paralysie", "Autre"
)

/**
 * Shares "Écrasement" and "Morsure" with the lesion types, so such a value alone does not show
 * which list it came from.
 */
val TRAUMA_MECHANISMS = listOf(
    "Choc direct", "Chute de plain-pied", "Chute de hauteur", "Accident de la voie publique",
    "Collision frontale", "Collision latérale", "Collision arrière", "Éjection", "Projection",
    "Écrasement", "Compression", "Torsion", "Hyperflexion", "Hyperextension",
    "Pénétration", "Arme blanche", "Arme à feu", "Morsure", "Brûlure thermique",
    "Brûlure chimique", "Brûlure électrique", "Explosion", "Accident sportif",
    "Accident du travail", "Autre"
)

val TRAUMA_INTERVENTIONS = listOf(
    "Immobilisation", "Attelle", "Collier cervical", "Matelas immobilisateur",
    "Plan dur", "Pansement", "Pansement compressif", "Garrot", "Froid",
    "Réalignement selon protocole", "Maintien manuel", "Nettoyage",
    "Protection thermique", "Autre"
)

// Builds the regions of one parent; each id is "parent.label" slugged to lowercase with underscores.
private fun regions(
    parent: String,
    vararg labels: String
): List<TraumaAnatomicalRegion> = labels.map { label ->
    TraumaAnatomicalRegion(
        id = "${parent.lowercase().replace(' ', '_')}.${
            label.lowercase().replace(' ', '_').replace('/', '_').replace('’', '_').replace('-', '_')
        }",
        label = label,
        parent = parent,
        allowedSides = when {
            // The first matching branch wins: "Sternum" gets only "Médian", while "Genou" matches
            // no branch and gets all four sides; the match is exact, so spelling must agree with
            // the calls above.
            label in listOf("Sternum", "Sacrum", "Périnée", "Cou antérieur", "Cou postérieur") -> listOf("Médian")
            label.contains("gauche", ignoreCase = true) -> listOf("Gauche")
            label.contains("droit", ignoreCase = true) -> listOf("Droit")
            else -> TRAUMA_SIDES
        }
    )
}

/**
 * Matches the parent exactly and case-sensitively; an unknown parent gives an empty list.
 */
fun traumaRegions(parent: String): List<TraumaAnatomicalRegion> =
    traumaAnatomyRegions.filter { it.parent == parent }

/**
 * The side is lowercased and dropped when blank, so "Genou" with "Gauche" gives "Genou gauche",
 * and with "" just "Genou".
 */
fun traumaAnatomicalDisplay(region: TraumaAnatomicalRegion, side: String): String =
    listOf(region.label, side.lowercase().takeIf { it.isNotBlank() }).filterNotNull().joinToString(" ")
