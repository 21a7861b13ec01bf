/*
 * Bundles one extraction with a list of source page-number sets and a list of layout keys, which
 * defaults to empty.
 */
package fr.jaldeza.app

data class MedicalDocumentBatchExtraction(
    val extraction: MedicalDocumentExtraction,
    val sourcePages: List<Set<Int>>,
    val layoutKeys: List<String> = emptyList(),
)
