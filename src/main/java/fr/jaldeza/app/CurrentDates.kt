package fr.jaldeza.app

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date du jour au format du bilan, « jj/mm/aaaa ». */
fun currentDate(): String = SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(Date())

/** Heure courante, « hh:mm ». */
fun currentTime(): String = SimpleDateFormat("HH:mm", Locale.FRANCE).format(Date())

/** Date et heure courantes, « jj/mm/aaaa hh:mm ». */
fun currentDateTime(): String = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(Date())
