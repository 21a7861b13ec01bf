/*
 * True only for strings of exactly nine characters, so "123456789" passes.
 */
package fr.jaldeza.app

internal object BulletinAdministrationBulletinAdministrationFromTextAmcsSameLineClosure1x2 : (String) -> Boolean {
    override fun invoke(it: String): Boolean = it.length == 9
}
