/*
 * Checks address search on the mission screen and the favourite establishments list it offers,
 * under Robolectric. Two tests run inside IgnGeocodingStandIn().use, and the searches made in them
 * are answered through it; the others build IgnAddressSearchService with a two-argument lambda
 * returning an AddressHttpReply, so a test can count requests or fail if one is sent. The mission
 * screen tests hold the report in Compose state, so picks and edits show up in bilan, and they
 * watch the secure preferences key etablissements_favoris_v1 to know when a save has been written.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddressSearchTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun typingPartOfTheAddressOnTheMissionScreenOffersSuggestionsAndFillsIt() = IgnGeocodingStandIn().use {
        var bilan by mutableStateOf(BilanData())
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { MissionScreen(bilan, { bilan = it }, {}, {}, currentComposer, 0) }
        // A partial, lower-case query; the expected suggestion carries the full street name with
        // capitals.
        compose.onNodeWithText("LIEU D'INTERVENTION").performScrollTo().performTextInput("quai des holland")
        val label = "11 Quai des Hollandais 59210 Coudekerque-Branche"
        // Suggestions arrive asynchronously, so the test waits up to 10 s for the label to reach
        // the semantics tree before clicking it.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(label)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(label).performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals(label, bilan.lieuIntervention)
        // Picking a suggestion stores both the label text and a structured selection whose address
        // carries the postcode.
        assertEquals("59210", bilan.lieuInterventionSelection!!.address.postcode)
    }

    @Test
    fun anEstablishmentSavedUnchangedKeepsItsGeocodedAddressAndAnEditedPostcodeIsKept() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // A selection for an address other than the hospital's, so the first edit is made while
        // the field holds something else.
        val other = AddressSelection(NormalizedAddress("3 Rue de Calais 59180 Cappelle-la-Grande", postcode = "59180", city = "Cappelle-la-Grande"))
        var bilan by mutableStateOf(BilanData(lieuIntervention = other.text(), lieuInterventionSelection = other))
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { MissionScreen(bilan, { bilan = it }, {}, {}, currentComposer, 0) }
        // Opens the favourites, edits the Dunkerque hospital, replaces its shown postcode 59240
        // when postcode is given, saves, closes, then returns the address persisted for id chd.
        fun editHospital(postcode: String? = null): NormalizedAddress {
            compose.onNodeWithText("★ Établissements").performScrollTo().performClick()
            compose.onNodeWithText("Modifier Centre Hospitalier de Dunkerque", substring = true).performScrollTo().performClick()
            postcode?.let { compose.onNodeWithText("59240").performTextReplacement(it) }
            val saves = securePrefs(context).getString("etablissements_favoris_v1", null)
            compose.onNodeWithText("Enregistrer").performScrollTo().performClick()
            // Waits up to 10 s for the stored string to differ from its value before the save,
            // which shows the write has happened.
            compose.waitUntil(10_000) { securePrefs(context).getString("etablissements_favoris_v1", null) != saves }
            compose.onNodeWithText("Fermer").performClick()
            // Reads from storage rather than the screen, so the assertions check what was
            // persisted.
            return loadFavoriteEstablishments(context).first { it.id == "chd" }.address
        }
        // Saved as it is while the field holds another address: the geocoded address stays.
        assertEquals(defaultEstablishments().first().address, editHospital())
        // The field now on the hospital's own address, its postcode corrected: the correction is kept.
        compose.onNodeWithText("★ Établissements").performScrollTo().performClick()
        // Choosing the hospital puts its own address in the field, which the next edit is then
        // made against.
        compose.onNodeWithText("Centre Hospitalier de Dunkerque — Hôpital Alexandra Lepève").performScrollTo().performClick()
        // The postcode typed over 59240 survives the save.
        assertEquals("59140", editHospital("59140").postcode)
    }

    @Test
    fun aStoredEstablishmentListThatCannotBeReadIsNotReplaced() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // commit writes synchronously, so the unreadable value is stored before the save is
        // attempted.
        securePrefs(context).edit().putString("etablissements_favoris_v1", "illisible").commit()
        // The save reports false and, as the next line checks, leaves the unreadable value in
        // place rather than overwriting it.
        assertFalse(saveFavoriteEstablishments(context, defaultEstablishments()))
        assertEquals("illisible", securePrefs(context).getString("etablissements_favoris_v1", null))
    }

    @Test
    fun partOfAnAddressIsAnsweredByTheGeocoderStandIn() = IgnGeocodingStandIn().use {
        // An incomplete last word, herb, still yields the single address on Avenue Louis Herbeaux.
        val result = runBlocking { IgnAddressSearchService().search("avenue louis herb") }
        assertFalse(result.unavailable)
        val address = result.addresses.single()
        assertEquals("130 Avenue Louis Herbeaux 59240 Dunkerque", address.label)
        assertEquals("59240", address.postcode)
        // Coordinates are compared to within 1e-6 degrees.
        assertEquals(51.038131, address.latitude!!, 1e-6)
        assertEquals(2.395508, address.longitude!!, 1e-6)
        // Nearer addresses come first when the search is biased by a position.
        val near = runBlocking { IgnAddressSearchService().search("rue", AddressBias(51.0, 2.36)) }
        // With the bias at 51.0, 2.36 the Cappelle-la-Grande address is ranked first among the
        // answers to rue.
        assertEquals("3 Rue de Calais 59180 Cappelle-la-Grande", near.addresses.first().label)
    }

    @Test
    fun emptyOrPersonalQueriesAreNeverSent() {
        // The lambda throws if called, so any request sent for these queries fails the test.
        val service = IgnAddressSearchService({ _, _ -> throw AssertionError("the geocoder was asked") })
        // Empty, blank, a two-letter query, a birth date and a phone number: each must return the
        // default empty result without a request.
        for (query in listOf("", "  ", "ab", "patient né le 12/03/1950", "06 12 34 56 78"))
            assertEquals(AddressSearchResult(), runBlocking { service.search(query) })
    }

    @Test
    fun aRefusedRequestBacksOffInsteadOfAskingAgain() {
        var calls = 0
        // Each call is counted and answered 429 with a retry delay of 30 s.
        val service = IgnAddressSearchService({ _, _ -> calls++; AddressHttpReply(429, retrySeconds = 30) })
        assertTrue(runBlocking { service.search("rue de calais") }.unavailable)
        assertTrue(runBlocking { service.search("quai des hollandais") }.unavailable)
        // The second search, for a different query, is reported unavailable without a request, so
        // one refusal holds off later searches.
        assertEquals(1, calls)
    }
}
