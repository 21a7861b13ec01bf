package fr.jaldeza.app

import java.io.InvalidClassException
import java.io.Serializable

// Property names match the fields of the old serialized form; readResolve maps them to the current record.
class Legacy1963ServiceCrewMember : Serializable {
    var d: Any? = null
    var e: Any? = null
    var f: Any? = null
    var g: Any? = null

    /**
     * Serialization substitutes this result for the deserialized object.
     */
    @Throws(InvalidClassException::class, IllegalAccessException::class, NoSuchFieldException::class)
    private fun readResolve(): Any? = upgradeLegacyRecord(
        "ServiceCrewMember",
        mapOf("id" to d, "nom" to e, "prenom" to f, "role" to g)
    )

    companion object {
        // Changing this from 1L breaks reading old streams with InvalidClassException.
        const val serialVersionUID = 1L
    }
}
