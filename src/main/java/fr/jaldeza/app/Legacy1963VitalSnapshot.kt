/*
 * Accepts an old vital-signs snapshot during Java deserialization. In readResolve it passes all
 * fourteen values to upgradeLegacyRecord keyed by current names such as "dossierKey" and "spo2",
 * and the returned object replaces this instance.
 */
package fr.jaldeza.app

import java.io.InvalidClassException
import java.io.Serializable

// Property names match the fields of the old serialized form; readResolve maps them to the current record.
class Legacy1963VitalSnapshot : Serializable {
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

    @Throws(InvalidClassException::class, IllegalAccessException::class, NoSuchFieldException::class)
    private fun readResolve(): Any? = upgradeLegacyRecord(
        "VitalSnapshot",
        mapOf(
            "id" to d, "dossierKey" to e, "recordedAt" to f,
            "label" to g, "tension" to h, "tensionDroite" to i,
            "fc" to j, "fr" to k, "spo2" to l, "temperature" to m,
            "douleur" to n, "glycemie" to o, "hemocue" to p,
            "cetonemie" to q
        )
    )

    companion object {
        const val serialVersionUID = 1L
    }
}
