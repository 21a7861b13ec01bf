/*
 * Rebuilds a current record class by reflection from a map of field names to values taken from an
 * older save. It picks Kotlin's defaults constructor when present, otherwise one whose parameter
 * count matches the non-static field count. It fills arguments in declared-field order, which it
 * relies on to match parameter order. Missing values set mask bits so the class's own defaults
 * apply, while unknown names and mismatched types throw.
 */
package fr.jaldeza.app

import java.io.InvalidClassException
import java.lang.reflect.Modifier

/**
 * Primitive field types map to their wrapper classes so isInstance accepts boxed values. An Int
 * field accepts an Integer but not a Long.
 */
private val boxedTypes = mapOf<Class<*>, Class<*>>(
    java.lang.Boolean.TYPE to java.lang.Boolean::class.java,
    Integer.TYPE to Integer::class.java,
    java.lang.Long.TYPE to java.lang.Long::class.java,
    java.lang.Float.TYPE to java.lang.Float::class.java,
    java.lang.Double.TYPE to java.lang.Double::class.java,
)

/**
 * Reconstruit l'enregistrement actuel `fr.jaldeza.app.<simpleName>` à partir des champs d'une
 * ancienne sauvegarde. Un champ absent ou nul garde la valeur par défaut de la classe actuelle ;
 * un champ inconnu ou d'un autre type arrête la lecture.
 */
@Throws(InvalidClassException::class, IllegalAccessException::class, NoSuchFieldException::class)
fun upgradeLegacyRecord(simpleName: String, values: Map<String, Any?>): Any {
    val target = runCatching { Class.forName("fr.jaldeza.app.$simpleName") }
        .getOrElse { throw InvalidClassException(simpleName, "Enregistrement actuel introuvable") }
    val fields = target.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
    // Constructeur des valeurs par défaut de Kotlin (champs…, masques, marqueur), sinon le constructeur complet.
    val withDefaults = target.declaredConstructors.firstOrNull {
        it.parameterTypes.lastOrNull()?.name == "kotlin.jvm.internal.DefaultConstructorMarker"
    }
    val constructor = withDefaults ?: target.declaredConstructors.first { it.parameterCount == fields.size }
    val size = constructor.parameterCount
    // The defaults constructor has n fields, then (n+31)/32 masks, then one marker. For 3 fields
    // that is 3+1+1 = 5 parameters, and size 43 gives n = 40.
    val count = if (withDefaults == null) size else (0..size).first { it + (it + 31) / 32 + 1 == size }
    val names = fields.take(count).map { it.name }.toSet()
    values.keys.firstOrNull { it !in names }?.let { throw NoSuchFieldException("$simpleName.$it") }
    val args = arrayOfNulls<Any>(size)
    fields.take(count).forEachIndexed { index, field ->
        val value = values[field.name]
        when {
            // Without a defaults constructor, a null falls through to isInstance(null), which is
            // false, so the call throws.
            value == null && withDefaults != null -> {
                // Field 33 sets bit 1 of the second mask.
                args[count + index / 32] = ((args[count + index / 32] as Int?) ?: 0) or (1 shl (index % 32))
                args[index] = if (field.type.isPrimitive) zeroOf(field.type) else null
            }
            (boxedTypes[field.type] ?: field.type).isInstance(value) -> args[index] = value
            else -> throw InvalidClassException(simpleName, "Valeur inattendue pour ${field.name}")
        }
    }
    // Masks with no bit set become 0, and the trailing marker stays null.
    for (i in count until size - 1) if (args[i] == null) args[i] = 0
    constructor.isAccessible = true
    return constructor.newInstance(*args)
}

/**
 * This supplies a placeholder for primitive parameters whose real default comes from the mask bit.
 */
private fun zeroOf(type: Class<*>): Any = when (type) {
    java.lang.Boolean.TYPE -> false
    java.lang.Long.TYPE -> 0L
    java.lang.Float.TYPE -> 0f
    java.lang.Double.TYPE -> 0.0
    else -> 0
}
