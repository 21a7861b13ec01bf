/*
 * Loads the medication catalog and substance aliases from app assets on first use, indexes the
 * catalog, and returns that same result on every later call.
 */
package fr.jaldeza.app

import android.content.Context

internal object MedicationReferenceCache {
    @Volatile
    private var saved: MedicationReferenceData? = null

    /**
     * Double-checked locking: the volatile field is read without the lock, then checked again
     * inside it, so only one thread builds the data.
     */
    fun get(context: Context): MedicationReferenceData = saved ?: synchronized(this) {
        saved ?: run {
            // A missing or unreadable asset gives an empty list instead of an exception, and that
            // result is still cached and never retried.
            val catalog = runCatching { context.assets.open("bdpm_specialites_$MEDICATION_CATALOG_DATE.tsv").bufferedReader().use(::readMedicationCatalog) }
                .getOrDefault(emptyList())
            MedicationReferenceData(
                catalog = catalog,
                aliases = runCatching { context.assets.open(MEDICATION_ALIAS_ASSET).bufferedReader().use(::readMedicationSubstanceAliases) }
                    .getOrDefault(emptyList()),
                byHead = medicationCatalogIndex(catalog),
            ).also { saved = it }
        }
    }
}
