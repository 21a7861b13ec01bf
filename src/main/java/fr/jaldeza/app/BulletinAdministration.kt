package fr.jaldeza.app

data class BulletinAdministration(val nir: String = "", val amc: String = "", val mutuelle: String = "")
