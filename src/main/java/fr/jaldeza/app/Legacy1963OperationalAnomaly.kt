/*
 * Reads the legacy serialized form of an operational anomaly and, through readResolve, replaces it
 * with what upgradeLegacyRecord builds under "OperationalAnomaly" from the fields mapped by name.
 */
package fr.jaldeza.app

import java.io.InvalidClassException
import java.io.Serializable

// Field names mirror the legacy serialized form and are matched by name on deserialization.
class Legacy1963OperationalAnomaly : Serializable {
    var d: Any? = null
    var e: Any? = null
    var f: Any? = null
    var g: Any? = null
    var h: Any? = null
    var i: Any? = null
    /**
     * Unlike the other Any? fields this is a primitive boolean, and with no stream value it stays
     * false, so resolved defaults to false.
     */
    var j: Boolean = false
    var k: Any? = null
    var l: Any? = null

    companion object {
        const val serialVersionUID: Long = 1L
    }

    @Throws(InvalidClassException::class, IllegalAccessException::class, NoSuchFieldException::class)
    private fun readResolve(): Any = upgradeLegacyRecord(
        "OperationalAnomaly",
        mapOf(
            "id" to d,
            "createdAt" to e,
            "vehicle" to f,
            "category" to g,
            "description" to h,
            "reportedBy" to i,
            "resolved" to j,
            "resolvedAt" to k,
            "resolutionComment" to l,
        )
    )
}
