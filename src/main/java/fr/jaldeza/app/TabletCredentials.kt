package fr.jaldeza.app

private data class TabletCredentials(val deviceId: String, val token: String)
