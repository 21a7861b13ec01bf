package fr.jaldeza.app

import java.io.InvalidClassException
import java.io.Serializable

// Property names match the fields of the old serialized form; readResolve maps them to the current record.
class Legacy1963ServiceVehicle : Serializable {
    /**
     * Renaming these breaks matching with old stream fields, which would then deserialize as null.
     */
    var d: Any? = null
    var e: Any? = null
    var f: Any? = null
    var g: Any? = null

    @Throws(InvalidClassException::class, IllegalAccessException::class, NoSuchFieldException::class)
    private fun readResolve(): Any? = upgradeLegacyRecord(
        "ServiceVehicle",
        mapOf("id" to d, "libelle" to e, "immatriculation" to f, "type" to g)
    )

    companion object {
        // Must stay 1L to read old streams.
        const val serialVersionUID = 1L
    }
}
