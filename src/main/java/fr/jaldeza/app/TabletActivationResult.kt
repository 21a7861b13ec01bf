package fr.jaldeza.app

private data class TabletActivationResult(val success: Boolean, val message: String)
