/*
 * Reads the legacy serialized form of an active service and replaces it on deserialization:
 * readResolve maps each stored field to its named key and passes the record to upgradeLegacyRecord
 * under "ActiveAmbuService".
 */
package fr.jaldeza.app

import java.io.InvalidClassException
import java.io.Serializable

// Field names mirror the legacy serialized form and are matched by name on deserialization.
class Legacy1963ActiveAmbuService : Serializable {
    var d: Any? = null
    var e: Any? = null
    var f: Any? = null
    var g: Any? = null
    var h: Any? = null
    var i: Any? = null
    var j: Any? = null
    var k: Any? = null
    var l: Any? = null
    var m: Boolean = false

    companion object {
        /**
         * As a companion const this compiles to a static field, which is where serialization looks
         * for it, and it must match the stored streams.
         */
        const val serialVersionUID: Long = 1L
    }

    @Throws(InvalidClassException::class, IllegalAccessException::class, NoSuchFieldException::class)
    private fun readResolve(): Any = upgradeLegacyRecord(
        "ActiveAmbuService",
        mapOf(
            "id" to d,
            "date" to e,
            "creneau" to f,
            "heureDebutReelle" to g,
            "heureFinReelle" to h,
            "equipage" to i,
            "vehicule" to j,
            "secteur" to k,
            "materialUsageByMission" to l,
            "actif" to m,
        )
    )
}
