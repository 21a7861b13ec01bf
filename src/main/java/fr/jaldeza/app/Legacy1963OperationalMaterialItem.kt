/*
 * Rebuilds an old material-item entry during Java deserialization. Properties are filled by name
 * from the stream, and readResolve passes them to upgradeLegacyRecord keyed by their current
 * names, so that call's result is what the reader receives.
 */
package fr.jaldeza.app

import java.io.InvalidClassException
import java.io.Serializable

// Property names match the fields of the old serialized form; readResolve maps them to the current record.
class Legacy1963OperationalMaterialItem : Serializable {
    var d: Any? = null
    var e: Any? = null
    var f: Any? = null
    var g: Boolean = false
    var h: Any? = null
    var i: Any? = null
    var j: Any? = null
    var k: Boolean = false
    /**
     * Fields missing from the stream keep these defaults, so an absent count arrives as 0.
     */
    var l: Int = 0
    var m: Int = 0
    var n: Any? = null

    @Throws(InvalidClassException::class, IllegalAccessException::class, NoSuchFieldException::class)
    private fun readResolve(): Any? = upgradeLegacyRecord(
        "OperationalMaterialItem",
        mapOf(
            "id" to d, "category" to e, "label" to f,
            "present" to g, "expiration" to h, "lot" to i,
            "observation" to j, "consumable" to k,
            "stockQuantity" to l, "minimumStock" to m,
            "regulatoryRequirement" to n
        )
    )

    companion object {
        const val serialVersionUID = 1L
    }
}
