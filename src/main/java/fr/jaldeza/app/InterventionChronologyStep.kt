/*
 * Lists an intervention's timestamp steps in order, each with the French label shown on its
 * button.
 */
package fr.jaldeza.app

enum class InterventionChronologyStep(val buttonLabel: String) {
    APPEL("HEURE D'APPEL"),
    DEPART("HEURE DE DÉPART"),
    ARRIVEE("HEURE D'ARRIVÉE"),
    PRISE_EN_CHARGE("PRISE EN CHARGE"),
    DEPART_LIEUX("DÉPART DES LIEUX"),
    ARRIVEE_DESTINATION("ARRIVÉE DESTINATION")
}
