/*
 * Reads the legacy serialized form of an invoice annex and, once Java serialization has filled its
 * fields, swaps it for the object that upgradeLegacyRecord builds from them. Uppercase and
 * lowercase single-letter fields are distinct stream fields, and readResolve maps every one of
 * them to its named key for "InvoiceAnnexData".
 */
package fr.jaldeza.app

import java.io.InvalidClassException
import java.io.Serializable

// Field names mirror the legacy serialized form and are matched by name on deserialization.
class Legacy1963InvoiceAnnexData : Serializable {
    var A: Any? = null
    var B: Any? = null
    var C: Any? = null
    // Exposed as plain fields so their accessors do not clash with those of the lowercase fields.
    @JvmField
    var D: Any? = null
    @JvmField
    var E: Any? = null
    @JvmField
    var F: Any? = null
    @JvmField
    var G: Any? = null
    @JvmField
    var H: Any? = null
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
    var r: Any? = null
    var s: Any? = null
    var t: Any? = null
    var u: Any? = null
    var v: Any? = null
    var w: Any? = null
    var x: Any? = null
    var y: Any? = null
    var z: Any? = null

    companion object {
        /**
         * Must equal the serialVersionUID in stored streams, and as a const in the companion it is
         * emitted as a static field of this class, where serialization finds it.
         */
        const val serialVersionUID: Long = 1L
    }

    /**
     * The value returned here replaces this instance in the deserialized graph, and the fields are
     * passed raw as Any? with no conversion in this class.
     */
    @Throws(InvalidClassException::class, IllegalAccessException::class, NoSuchFieldException::class)
    private fun readResolve(): Any = upgradeLegacyRecord(
        "InvoiceAnnexData",
        mapOf(
            "referenceAccord" to A,
            "typeSignataire" to B,
            "nomRepresentant" to C,
            "dateHeureAttestation" to D,
            "signatureDraft" to E,
            "equipage" to F,
            "cloture" to G,
            "observations" to H,
            "id" to d,
            "missionId" to e,
            "numeroDossier" to f,
            "nom" to g,
            "prenom" to h,
            "dateNaissance" to i,
            "dateTransport" to j,
            "modeTransport" to k,
            "priseEnCharge" to l,
            "destination" to m,
            "heurePriseEnCharge" to n,
            "heureArrivee" to o,
            "distance" to p,
            "vehicule" to q,
            "immatriculation" to r,
            "situationsFacturation" to s,
            "autreSituation" to t,
            "tiersPayant" to u,
            "transportPartage" to v,
            "prescription" to w,
            "numeroPrescription" to x,
            "prescripteur" to y,
            "accordPrealable" to z,
        )
    )
}
