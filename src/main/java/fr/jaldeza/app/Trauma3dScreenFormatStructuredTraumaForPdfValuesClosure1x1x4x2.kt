/*
 * Function object that renders one string pair as a single labelled text entry.
 */
package fr.jaldeza.app

internal object Trauma3dScreenFormatStructuredTraumaForPdfValuesClosure1x1x4x2 : (Pair<String, String>) -> CharSequence {
    override fun invoke(pair: Pair<String, String>): CharSequence {
        // For example, ("Age", "42") becomes "Age : 42".
        return "${pair.first} : ${pair.second}"
    }
}
