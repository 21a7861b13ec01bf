package fr.jaldeza.app

import android.content.Context

// The known hospitals, then the establishments saved as "Hôpital" on this tablet.
fun loadHospitalDestinations(context: Context): List<HospitalDestination> =
    (hospitalGeoPoints.map { HospitalDestination(addressKey(it.destinationLabel).replace(' ', '-'), it.destinationLabel, it.address) } +
        loadFavoriteEstablishments(context).filter { it.category == "Hôpital" }.map { HospitalDestination(it.id, it.name, it.address.label) })
        .distinctBy { addressKey(it.name) }
