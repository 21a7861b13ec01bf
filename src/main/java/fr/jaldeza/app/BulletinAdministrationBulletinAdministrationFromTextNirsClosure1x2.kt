package fr.jaldeza.app

internal object BulletinAdministrationBulletinAdministrationFromTextNirsClosure1x2 : (String) -> Boolean {
    // 15 digits starting with 1 or 2; the last two digits are the key 97 - (first 13 digits mod 97)
    override fun invoke(digits: String): Boolean = digits.length == 15 &&
        digits.first() in "12" &&
        97L - digits.take(13).toLong() % 97L == digits.takeLast(2).toLong()
}
