/*
 * Displays the text's digits through formatSocialSecurityNumber and maps cursor offsets between
 * the raw input and the formatted display by counting digit characters, so added separators never
 * count as cursor positions.
 */
package fr.jaldeza.app

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

object SocialSecurityNumberVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val digits = text.text.socialSecurityNumberDigits()
        val formatted = formatSocialSecurityNumber(digits)
        return TransformedText(
            AnnotatedString(formatted),
            object : OffsetMapping {
                // Walks the formatted text to the spot just after the offset-th digit, for example
                // offset 2 in "1 23" gives 3; if there are fewer digits, it returns the end.
                override fun originalToTransformed(offset: Int): Int {
                    if (offset <= 0) return 0
                    var digitCount = 0
                    var transformedOffset = 0
                    for (character in formatted) {
                        transformedOffset += 1
                        if (character.isDigit()) digitCount += 1
                        if (digitCount == offset) return transformedOffset
                    }
                    return formatted.length
                }

                // Counts the digits before the clamped offset, capped at the digit count.
                override fun transformedToOriginal(offset: Int): Int =
                    formatted
                        .take(offset.coerceIn(0, formatted.length))
                        .count(Char::isDigit)
                        .coerceAtMost(digits.length)
            }
        )
    }
}
