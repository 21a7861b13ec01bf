/*
 * Formats identity fields typed as digits, either as a slashed birth date or as a spaced social
 * security number.
 */
package fr.jaldeza.app

/** "12051990" → "12/05/1990" (saisie de la date de naissance, chiffres seuls). */
fun formatBirthDate(raw: String): String = buildString {
    // Only 8 characters are kept, with slashes before the 3rd and 5th, so partial input "1205"
    // gives "12/05".
    raw.take(8).forEachIndexed { index, c ->
        if (index == 2 || index == 4) append('/')
        append(c)
    }
}

fun String.socialSecurityNumberDigits(): String = filter(Char::isDigit).take(15)

/** NIR en groupes 1 2 2 2 3 3 2 : "1 85 05 78 006 084 36". */
fun formatSocialSecurityNumber(digits: String): String {
    val groups = listOf(1, 2, 2, 2, 3, 3, 2)
    var start = 0
    // start advances even past empty groups, and empty groups are dropped, so "18505" gives "1 85
    // 05".
    return groups.mapNotNull { size ->
        digits.drop(start).take(size).takeIf { it.isNotEmpty() }.also { start += size }
    }.joinToString(" ")
}
