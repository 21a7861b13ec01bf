/*
 * Checks the draft storage and the reading of records serialised under older class names. Drafts
 * are written through a generation fence: replaceBilanDraft starts a new generation or returns
 * null, and saveBilanDraft writes only when given the current generation; a replaced draft is kept
 * among the revisions. oldStream serialises the Legacy classes with Java serialisation and
 * rewrites their class names in the stream. decodeSerializable must then map those names to
 * today's classes and reject streams whose fields or value types do not match.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InvalidClassException
import java.io.ObjectOutputStream
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreStorageTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun aDraftSavedThroughTheAppStorageComesBackEqualAndIsNotStoredInClear() {
        val prefs = securePrefs(context)
        // null is the expected generation when no draft exists yet. The returned generation is
        // what later saves must present.
        val generation = replaceBilanDraft(prefs, null, BilanData(), "nouveau")!!
        val bilan = updatePersonRescue(BilanData(nom = "Dupont", prenom = "Jeanne", pouls = "112")) { it.copy(toux = "Oui") }
            .updateConvulsion { it.copy(statut = "En cours") }
            .withLifestyle(LifestyleAssessment(notes = "Tabac"))
        assertTrue(saveBilanDraft(prefs, generation, bilan))
        assertEquals(bilan, loadDraft(securePrefs(context)))
        // Reads every shared-preferences file raw from disk and checks that the patient's names do
        // not appear there as plain text.
        val raw = File(context.dataDir, "shared_prefs").listFiles()!!.joinToString { it.readText() }
        assertFalse(raw.contains("Dupont") || raw.contains("Jeanne"))
    }

    @Test
    fun theWriteFenceRefusesAStaleGenerationAndKeepsTheReplacedDraftInTheRevisions() {
        val prefs = securePrefs(context)
        val first = replaceBilanDraft(prefs, null, BilanData(nom = "Ancien"), "nouveau")!!
        val second = replaceBilanDraft(prefs, first, BilanData(nom = "Nouveau"), "nouveau")!!
        // Once second exists, first is stale: the save returns false and the current draft keeps
        // "Nouveau".
        assertFalse(saveBilanDraft(prefs, first, BilanData(nom = "Périmé")))
        assertEquals("Nouveau", loadDraft(prefs)!!.nom)
        // The draft replaced by the second call is kept as the only revision.
        assertEquals(listOf("Ancien"), draftRevisions(prefs).map { it.bilan.nom })
        // A replacement that expects a stale generation is refused too; the current one still saves.
        assertEquals(null, replaceBilanDraft(prefs, first, BilanData(nom = "Autre"), "nouveau"))
        assertTrue(saveBilanDraft(prefs, second, BilanData(nom = "Nouveau", pouls = "80")))
        // While a draft choice is pending, even the current generation cannot save, so the "80"
        // from the save before remains.
        assertFalse(saveBilanDraft(prefs, second, BilanData(nom = "Nouveau"), awaitingDraftChoice = true))
        assertEquals("80", loadDraft(prefs)!!.pouls)
    }

    /** Serialises [record] and renames its classes as the old app named them. */
    private fun oldStream(record: Any, vararg names: Pair<String, String>): String {
        var bytes = ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(record) } }.toByteArray()
        for ((current, old) in names) {
            // Java serialisation writes a class name as a two-byte length followed by its bytes.
            // The pattern builds that prefix with a high byte of 0, which holds for names under
            // 256 bytes.
            val from = byteArrayOf(0, current.length.toByte()) + current.toByteArray()
            val to = byteArrayOf(0, old.length.toByte()) + old.toByteArray()
            // Finds only the first occurrence of the name; first() throws if the name is not in
            // the stream.
            val at = (0..bytes.size - from.size).first { i -> from.indices.all { bytes[i + it] == from[it] } }
            // Splices the shorter or longer name in, together with its own length prefix, so the
            // stream stays readable.
            bytes = bytes.copyOfRange(0, at) + to + bytes.copyOfRange(at + from.size, bytes.size)
        }
        return Base64.getEncoder().encodeToString(bytes)
    }

    @Test
    fun anOldFormatServiceRecordIsReadBackAsTodaysClass() {
        val crew = Legacy1963ServiceCrewMember().apply { d = "c1"; e = "Martin"; f = "Paul"; g = "DE" }
        val vehicle = Legacy1963ServiceVehicle().apply { d = "v1"; e = "Ambulance 3"; f = "AB-123-CD"; g = "ASSU" }
        val service = Legacy1963ActiveAmbuService().apply {
            d = "s1"; e = "02/03/2024"; f = "07:00 → 14:00"; g = "07:05"; i = arrayListOf(crew); j = vehicle; k = "Nord"
            l = hashMapOf("m1" to hashMapOf("Gants" to 2)); m = true
        }
        val raw = oldStream(
            service,
            "fr.jaldeza.app.Legacy1963ActiveAmbuService" to "fr.jaldeza.app.b",
            "fr.jaldeza.app.Legacy1963ServiceCrewMember" to "fr.jaldeza.app.D4",
            "fr.jaldeza.app.Legacy1963ServiceVehicle" to "fr.jaldeza.app.E4",
        )
        // The expected value has an empty string in fifth position, which the old record never
        // sets.
        val expected = ActiveAmbuService(
            "s1", "02/03/2024", "07:00 → 14:00", "07:05", "", listOf(ServiceCrewMember("c1", "Martin", "Paul", "DE")),
            ServiceVehicle("v1", "Ambulance 3", "AB-123-CD", "ASSU"), "Nord", mapOf("m1" to mapOf("Gants" to 2)), true,
        )
        // decodeSerializable takes the Base64 text and returns today's class, compared by value.
        assertEquals(expected, decodeSerializable(raw))

        val convulsion = Legacy1991Convulsion().apply { statut = "Terminée"; nombreCrises = "2" }
        val upgraded = decodeSerializable(oldStream(convulsion, "fr.jaldeza.app.Legacy1991Convulsion" to "fr.jaldeza.app.C0"))
        // Fields the old convulsion record did not set take the defaults of ConvulsionAssessment.
        assertEquals(ConvulsionAssessment(statut = "Terminée", nombreCrises = "2"), upgraded)
    }

    @Test
    fun anOldRecordWithAnotherFieldLayoutOrValueTypeIsRefused() {
        // A crew member's layout under the service's old name: the fields do not match.
        val crew = Legacy1963ServiceCrewMember().apply { d = "c1" }
        val wrongLayout = oldStream(crew, "fr.jaldeza.app.Legacy1963ServiceCrewMember" to "fr.jaldeza.app.b")
        // The bytes name a known old class, but the fields that follow are not that class's, so
        // reading fails with InvalidClassException.
        assertThrows(InvalidClassException::class.java) { decodeSerializable(wrongLayout) }
        // The same vehicle record with a number where the other test puts text is refused with the
        // same exception.
        val wrongType = Legacy1963ServiceVehicle().apply { d = 42 }
        assertThrows(InvalidClassException::class.java) {
            decodeSerializable(oldStream(wrongType, "fr.jaldeza.app.Legacy1963ServiceVehicle" to "fr.jaldeza.app.E4"))
        }
    }
}
