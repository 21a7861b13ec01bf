/*
 * Receives an old vehicle-control record during Java deserialization. Through readResolve, it
 * forwards its seventeen values to upgradeLegacyRecord under their current field names, and the
 * returned object replaces this one.
 */
package fr.jaldeza.app

import java.io.InvalidClassException
import java.io.Serializable

// Property names match the fields of the old serialized form; readResolve maps them to the current record.
class Legacy1963OperationalVehicleControl : Serializable {
    var d: Any? = null
    var e: Any? = null
    var f: Any? = null
    var g: Any? = null
    var h: Any? = null
    var i: Any? = null
    /**
     * The eight Boolean flags default to false, so any flag absent from the stream reaches
     * upgradeLegacyRecord as false rather than null.
     */
    var j: Boolean = false
    var k: Boolean = false
    var l: Boolean = false
    var m: Boolean = false
    var n: Boolean = false
    var o: Boolean = false
    var p: Boolean = false
    var q: Boolean = false
    var r: Any? = null
    var s: Any? = null
    var t: Any? = null

    @Throws(InvalidClassException::class, IllegalAccessException::class, NoSuchFieldException::class)
    private fun readResolve(): Any? = upgradeLegacyRecord(
        "OperationalVehicleControl",
        mapOf(
            "id" to d, "createdAt" to e, "serviceId" to f,
            "vehicle" to g, "registration" to h, "crew" to i,
            "documents" to j, "lights" to k,
            "warningLights" to l, "siren" to m,
            "tires" to n, "fuel" to o,
            "cleanliness" to p, "bodywork" to q,
            "observations" to r, "validatedAt" to s, "validatedBy" to t
        )
    )

    companion object {
        // Must equal the UID recorded in the old stream, or reading fails with
        // InvalidClassException before readResolve runs.
        const val serialVersionUID = 1L
    }
}
