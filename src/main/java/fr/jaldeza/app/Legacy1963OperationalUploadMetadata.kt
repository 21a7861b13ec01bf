package fr.jaldeza.app

import java.io.InvalidClassException
import java.io.Serializable

// Property names match the fields of the old serialized form; readResolve maps them to the current record.
class Legacy1963OperationalUploadMetadata : Serializable {
    var d: Any? = null
    var e: Any? = null
    var f: Any? = null
    var g: Any? = null
    var h: Any? = null
    var i: Int = 0

    @Throws(InvalidClassException::class, IllegalAccessException::class, NoSuchFieldException::class)
    private fun readResolve(): Any? = upgradeLegacyRecord(
        "OperationalUploadMetadata",
        mapOf(
            "documentType" to d, "vehicle" to e, "registration" to f,
            "controlledAt" to g, "controller" to h,
            "anomaliesCount" to i
        )
    )

    companion object {
        const val serialVersionUID = 1L
    }
}
