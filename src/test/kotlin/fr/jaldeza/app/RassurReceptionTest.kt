package fr.jaldeza.app

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

/** WebView's JavaScript does not run under test: the run starts from the JSON that the page script returns. */
class RassurReceptionTest {
    private val day = LocalDate.of(2026, 12, 11)
    private fun candidate(number: String, vehicle: String = "ASSU 12", status: String = "En cours") =
        RassurWatchCandidate(number, vehicle, "11/12/2026 08:15", status, "SAMU 75")

    @Test
    fun onlyTheTabletsVehicleMissionsAreOfferedOnceEach() {
        val policy = RassurMissionWatchPolicy("ASSU 12", day, emptySet(), false)
        val list = listOf(candidate("M-1", vehicle = "ASSU 120"), candidate("M-2", status = "Terminée"), candidate("M-3"))
        assertEquals("M-3", policy.observe(list)?.number)
        assertNull(policy.observe(list))
        policy.retry(candidate("M-3"))
        assertEquals("M-3", policy.observe(list)?.number)
        // The pilot watch stays silent on what is already shown when it starts.
        val watch = RassurMissionWatchPolicy("ASSU 12", day, emptySet())
        assertNull(watch.observe(list))
        assertEquals("M-4", watch.observe(list + candidate("M-4"))?.number)
    }

    @Test
    fun anAcceptedMissionFillsOnlyABlankReport() {
        val blank = BilanData()
        assertNotNull(rassurDraftId(blank))
        val payload = """{"numeroIntervention":"2026-0042","nom":"DURAND","prenom":"Alice","lieuIntervention":"12 rue de Rivoli","motif":"Chute"}"""
        val filled = rassurMissionBilan(blank, payload)!!
        assertEquals("2026-0042", filled.numeroIntervention)
        assertEquals("12 rue de Rivoli", filled.lieuIntervention)
        assertNull(rassurDraftId(filled))
        assertNull(rassurMissionBilan(blank, """{"motif":"Chute"}"""))
    }
}
