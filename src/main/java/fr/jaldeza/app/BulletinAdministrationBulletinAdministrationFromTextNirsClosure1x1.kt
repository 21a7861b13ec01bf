/*
 * Reduces a regex match to its digits alone, in order, dropping spaces or other separators.
 */
package fr.jaldeza.app

import kotlin.text.MatchResult

internal object BulletinAdministrationBulletinAdministrationFromTextNirsClosure1x1 : (MatchResult) -> String {
    override fun invoke(match: MatchResult): String = buildString { match.value.forEach { ch -> if (ch.isDigit()) append(ch) } }
}
