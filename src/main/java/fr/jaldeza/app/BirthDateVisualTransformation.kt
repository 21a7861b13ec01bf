/*
 * Shows raw birth-date input through formatBirthDate and maps cursor offsets both ways between raw
 * and displayed text. This keeps the caret in a Compose text field aligned when separators are
 * inserted.
 */
package fr.jaldeza.app

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

object BirthDateVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val formatted = formatBirthDate(text.text)
        val offsetMapping = object : OffsetMapping {
            // Shifts raw offsets past the second and fourth characters by one each, so offset 5
            // becomes 7, then caps at the formatted length.
            override fun originalToTransformed(offset: Int): Int =
                (offset + (if (offset > 2) 1 else 0) + (if (offset > 4) 1 else 0))
                    .coerceAtMost(formatted.length)

            // Every displayed character except the '/' separators maps back to an input character.
            override fun transformedToOriginal(offset: Int): Int =
                formatted.take(offset).count { it != '/' }.coerceAtMost(text.length)
        }
        return TransformedText(AnnotatedString(formatted), offsetMapping)
    }
}
