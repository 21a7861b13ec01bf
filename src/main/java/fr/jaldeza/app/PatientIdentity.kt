package fr.jaldeza.app

// The 15 digits of a social security number (NIR), whatever spaces or dots were typed.
fun String.socialSecurityNumberDigits(): String = filter(Char::isDigit).take(15)
