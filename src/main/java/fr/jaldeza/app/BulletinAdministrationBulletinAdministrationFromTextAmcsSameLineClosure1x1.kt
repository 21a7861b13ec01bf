/*
 * Keeps only the digits of a regex match, in their order, so a match like "12 34" gives "1234".
 */
package fr.jaldeza.app

import kotlin.text.MatchResult

internal object BulletinAdministrationBulletinAdministrationFromTextAmcsSameLineClosure1x1 : (MatchResult) -> String {
    override fun invoke(it: MatchResult): String = buildString { it.value.forEach { ch -> if (ch.isDigit()) append(ch) } }
}
