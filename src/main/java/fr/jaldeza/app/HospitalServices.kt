/*
 * Keeps a fixed catalogue of hospitals, each paired with the service labels it offers and a list
 * of reference pages, and reads or rewrites the chosen service inside a destination string. A
 * destination is a sequence of parts joined by " • ", and a chosen service is stored as
 * SERVICE_MARKER plus the label, appended to the part naming the hospital. selectedHospitalService
 * finds that suffix by testing the directory's labels in list order.
 * destinationWithHospitalService uses it to strip the old suffix before appending the new one, so
 * both functions rely on the same marker and label list.
 */
package fr.jaldeza.app

/**
 * Each entry gives the hospital label that destination parts are matched against, the only service
 * labels destinationWithHospitalService accepts, and a list of pages; since
 * selectedHospitalService returns the first label the part ends with, the order of a services list
 * decides which label wins if two could match.
 */
val hospitalServiceDirectories: List<HospitalServiceDirectory> = listOf(
    HospitalServiceDirectory(
        "Centre Hospitalier de Dunkerque — Hôpital Alexandra Lepève",
        listOf("Urgences","Maternité","Urgences gynécologiques / maternité","Néonatalogie","Pédiatrie","Cardiologie","Neurologie","Pneumologie","Néphrologie / Dialyse","Médecine intensive / Réanimation","Chirurgie orthopédique et traumatologique","Chirurgie viscérale et digestive","Chirurgie urologique","Gynécologie","Médecine interne et polyvalente","Court séjour gériatrique","Hépato-gastro-entérologie","Oncologie","Hématologie","Imagerie médicale / Scanner / IRM"),
        listOf("https://www.ch-dunkerque.fr/nos-offres-de-soins/liste-des-medecins/","https://www.ch-dunkerque.fr/maternite/naissance-un-accompagnement-conciliant-humanite-securite-et-qualite/mon-accueil/mon-arrivee/"),
    ),
    HospitalServiceDirectory("Centre Hospitalier de Calais", listOf("Urgences adultes et pédiatriques","Maternité","Urgences gynécologiques","Pédiatrie","Néonatalogie","Cardiologie","Soins intensifs cardiologiques","Neurologie / UNV","Soins intensifs neurovasculaires","Réanimation","Surveillance continue","Pneumologie","Médecine interne polyvalente","Gériatrie","Chirurgie ambulatoire","Gastro-entérologie / Diabétologie / Endocrinologie","Soins palliatifs","Soins médicaux et réadaptation","Imagerie médicale","Urgences psychiatriques et liaison"), listOf("https://www.ch-calais.fr/","https://www.ch-calais.fr/urgences/","https://www.ch-calais.fr/pole-femme-mere-enfant-3/maternite/")),
    HospitalServiceDirectory("Centre Hospitalier de Saint-Omer", listOf("Urgences","Maternité","Néonatalogie","Réanimation","Surveillance continue","Soins intensifs de cardiologie","Explorations cardiaques et angiologie","Imagerie / Scanner / IRM","Soins de suite et réadaptation","Addictologie"), listOf("https://ch-saintomer.fr/","https://ch-saintomer.fr/service-exploration-cardiaque-et-angiologie/")),
    HospitalServiceDirectory("Centre Hospitalier d'Hazebrouck — Cœur de Flandre", listOf("Urgences","Maternité / Obstétrique","Gynécologie","Médecine interne et polyvalente","Cardiologie / Explorations cardiaques","Chirurgie orthopédique et traumatologique","Chirurgie viscérale et digestive","Pneumologie","Gériatrie","Réadaptation","Soins palliatifs","Imagerie","Hépato-gastro-entérologie","Endocrinologie / Diabétologie"), listOf("https://www.ch-hazebrouck.fr/nos-activites/")),
    HospitalServiceDirectory("Polyclinique de Grande-Synthe", listOf("Urgences","Cardiologie","Médecine polyvalente","Court séjour gériatrique","Gastro-entérologie","Addictologie / Tabacologie","Soins palliatifs — Unité Gérard Monchaux","SMR polyvalent","SMR gériatrique","Unité cognitivo-comportementale","Centre Sommeil Morphée","Imagerie / Scanner / IRM"), listOf("https://www.polyclinique-grande-synthe.com/")),
    HospitalServiceDirectory("CHU de Lille — Hôpital Roger Salengro / Urgences", listOf("Urgences adultes","Urgences enfants","Médecine intensive / Réanimation — entrée Est"), listOf("https://www.chu-lille.fr/venez-aux-urgences","https://www.pole-reanimation.chu-lille.fr/coordonnees/")),
    HospitalServiceDirectory("CHU de Lille — Hôpital Jeanne de Flandre", listOf("Maternité","Urgences gynécologiques","Pédiatrie — unité à préciser"), listOf("https://maternite.chru-lille.fr/","https://www.chu-lille.fr/venez-aux-urgences","https://www.pole-enfant.chu-lille.fr/")),
    HospitalServiceDirectory("CHU de Lille — Institut Cœur Poumon", listOf("Urgences cardiologiques"), listOf("https://www.chu-lille.fr/venez-aux-urgences")),
    HospitalServiceDirectory("CHU de Lille — Hôpital Claude Huriez", listOf("Urgences ophtalmologiques"), listOf("https://www.chu-lille.fr/venez-aux-urgences")),
)
/**
 * Detection and removal both build the suffix from this constant, so changing it leaves
 * destinations written earlier unrecognised: selectedHospitalService returns null for them, and a
 * new suffix is appended after the old one.
 */
private const val SERVICE_MARKER = " — Service : "
// Returns the service suffixed to the first destination part naming the directory's hospital, if any.
fun selectedHospitalService(current: String, directory: HospitalServiceDirectory): String? =
    current.split(" • ").firstOrNull { destinationContainsLabel(it, directory.hospital) }?.let { part ->
        directory.services.firstOrNull { part.endsWith(SERVICE_MARKER + it) }
    }
// Replaces (or clears, when service is null) the service suffix on every part naming the directory's hospital.
fun destinationWithHospitalService(current: String, directory: HospitalServiceDirectory, service: String?): String {
    // Throws IllegalArgumentException for a label outside the directory, which keeps every written
    // suffix readable by selectedHospitalService; null passes and means clear.
    require(service == null || service in directory.services)
    // Parts are split and rejoined on the same separator, so their order and any parts not naming
    // the hospital are kept, and the old suffix is looked up on each part alone. Example: with
    // service Pédiatrie, a matching part "X — Service : Maternité" loses that suffix and becomes
    // "X — Service : Pédiatrie"; a part with no suffix gets removeSuffix(""), which leaves it
    // unchanged before the new suffix is appended.
    return current.split(" • ").joinToString(" • ") { part ->
        if (!destinationContainsLabel(part, directory.hospital)) part else part.removeSuffix(selectedHospitalService(part, directory)?.let { SERVICE_MARKER + it } ?: "") + if (service == null) "" else SERVICE_MARKER + service
    }
}
