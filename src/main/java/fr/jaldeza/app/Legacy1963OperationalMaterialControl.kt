/*
 * Rebuilds an old material-control record during Java deserialization. The stream fills these
 * twenty-three properties by name. readResolve then hands them to upgradeLegacyRecord under their
 * current field names with the target "OperationalMaterialControl", and whatever that call returns
 * replaces this object for the reader.
 */
package fr.jaldeza.app

import java.io.InvalidClassException
import java.io.Serializable

// Property names match the fields of the old serialized form; readResolve maps them to the current record.
class Legacy1963OperationalMaterialControl : Serializable {
    var d: Any? = null
    var e: Any? = null
    var f: Any? = null
    var g: Any? = null
    var h: Any? = null
    var i: Any? = null
    var j: Any? = null
    var k: Any? = null
    var l: Any? = null
    var m: Any? = null
    var n: Any? = null
    var o: Any? = null
    var p: Any? = null
    var q: Any? = null
    /**
     * r and s are declared Boolean rather than Any? because a same-named field whose type differs
     * from the stream's field makes deserialization fail with InvalidClassException. If the stream
     * lacks either field, it stays false.
     */
    var r: Boolean = false
    var s: Boolean = false
    var t: Any? = null
    var u: Any? = null
    var v: Any? = null
    var w: Any? = null
    var x: Any? = null
    var y: Any? = null
    var z: Any? = null

    @Throws(InvalidClassException::class, IllegalAccessException::class, NoSuchFieldException::class)
    private fun readResolve(): Any? = upgradeLegacyRecord(
        "OperationalMaterialControl",
        mapOf(
            "id" to d, "createdAt" to e, "serviceId" to f,
            "vehicle" to g, "registration" to h, "profile" to i,
            "crew" to j, "items" to k, "serviceUsage" to l,
            "oxygenMainPressure" to m, "oxygenBackupPressure" to n,
            "oxygenThreshold" to o, "oxygenMainWaterCapacityLitres" to p,
            "oxygenBackupWaterCapacityLitres" to q,
            "oxygenAvailableVerified" to r,
            "oxygenFlow15LitresVerified" to s, "dsaAutoTest" to t,
            "dsaElectrodesExpiration" to u, "ecgTechnicalTest" to v,
            "tabletTechnicalTest" to w, "observations" to x, "validatedAt" to y,
            "validatedBy" to z
        )
    )

    companion object {
        const val serialVersionUID = 1L
    }
}
