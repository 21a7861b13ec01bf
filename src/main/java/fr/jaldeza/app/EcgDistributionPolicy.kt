package fr.jaldeza.app

// Le réseau de réception ECG n'existe que pour la distribution hors Play.
fun ecgAcquisitionAllowed(playDistribution: Boolean): Boolean = !playDistribution
