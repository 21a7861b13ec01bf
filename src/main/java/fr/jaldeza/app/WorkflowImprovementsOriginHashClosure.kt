/*
 * Function object rendering one byte as exactly two lowercase hex digits.
 */
package fr.jaldeza.app

internal object WorkflowImprovementsOriginHashClosure : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence {
        // Negative bytes come out unsigned, so -1 gives "ff", and zero padding turns 10 into "0a".
        return "%02x".format(byte)
    }
}
