/*
 * Maps a regex match to the text of its first capture group.
 */
package fr.jaldeza.app

internal object PatientInsuranceCaptureInsuranceAdministrationFromSourcesLabelledAmcsClosure1x1 : (MatchResult) -> String {

    override fun invoke(match: MatchResult): String = match.groupValues[1]
}
