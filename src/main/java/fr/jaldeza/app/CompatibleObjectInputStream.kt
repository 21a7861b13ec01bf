/*
 * Deserializes Java object streams while mapping a fixed set of stored class names onto local
 * Legacy classes. Every class descriptor read from the stream passes through readClassDescriptor.
 * There it is either returned unchanged or swapped for the matching Legacy descriptor. The swap
 * happens only when the stored field names and type codes match exactly and in order.
 */
package fr.jaldeza.app

import java.io.InputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass

/**
 * Lecteur des anciennes sauvegardes Java.
 *
 * Les classes non reconnues sont lues avec leur signature d'origine. Les anciennes
 * signatures connues ne sont acceptées qu'après vérification stricte des champs ;
 * sinon la lecture s'arrête sur une InvalidClassException.
 */
class CompatibleObjectInputStream(input: InputStream) : ObjectInputStream(input) {
    override fun readClassDescriptor(): ObjectStreamClass {
        val descriptor = super.readClassDescriptor()
        // Names not in this table leave through the else branch, so the stored descriptor is used
        // as is.
        val expectedClass = when (descriptor.name) {
            "fr.jaldeza.app.E" -> Legacy1963InvoiceAnnexData::class.java
            "fr.jaldeza.app.b" -> Legacy1963ActiveAmbuService::class.java
            "fr.jaldeza.app.C0" -> Legacy1991Convulsion::class.java
            "fr.jaldeza.app.D4" -> Legacy1963ServiceCrewMember::class.java
            "fr.jaldeza.app.E4" -> Legacy1963ServiceVehicle::class.java
            "fr.jaldeza.app.P4" -> Legacy1963VitalSnapshot::class.java
            "fr.jaldeza.app.d6" -> Legacy1990PersonRescue::class.java
            "fr.jaldeza.app.g4" -> Legacy1963OperationalAnomaly::class.java
            "fr.jaldeza.app.h4" -> Legacy1963OperationalMaterialControl::class.java
            "fr.jaldeza.app.i4" -> Legacy1963OperationalMaterialItem::class.java
            "fr.jaldeza.app.l4" -> Legacy1963OperationalUploadMetadata::class.java
            "fr.jaldeza.app.m4" -> Legacy1963OperationalVehicleControl::class.java
            else -> return descriptor
        }
        val expectedDescriptor = ObjectStreamClass.lookup(expectedClass)
        // Compared as ordered name/type-code pairs, so a renamed, retyped, added or removed field
        // makes the two lists differ.
        val storedFields = descriptor.fields.map { it.name to it.typeCode }
        val expectedFields = expectedDescriptor.fields.map { it.name to it.typeCode }
        if (storedFields != expectedFields) {
            throw InvalidClassException("Format historique inconnu, données conservées")
        }
        // Returning the local descriptor makes the stream resolve and build the Legacy class
        // instead of the stored name.
        return expectedDescriptor
    }
}
