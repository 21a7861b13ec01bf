/*
 * Exercises the trauma module's data path without a screen. The test keeps one BilanData in a var,
 * and every closure it calls writes its result back through onChange, so the next assessment()
 * reads the updated report. traumaAssessmentOf derives the structured assessment from the report,
 * including one from an older report's traumatismeLesions, and lesion() expects exactly one
 * lesion. tapBody turns fractions of the picture into a body selection and hands it to the
 * location closure, which adds a lesion. Other tests cover revision checks on removal and update,
 * the transmission summary text and the OBJ mesh loader.
 */
package fr.jaldeza.app

import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TraumaModuleTest {
    /**
     * The crew name is what new lesions record as createdBy.
     */
    private var bilan = BilanData(equipage = "Équipe A")
    private val onChange: (BilanData) -> Unit = { bilan = it }
    /**
     * Rebuilt on each call, so each closure is given the report and revision the previous step
     * left.
     */
    private fun assessment() = traumaAssessmentOf(bilan)
    private fun lesion() = assessment().lesions.single()
    private fun onUpdate() = Trauma3dScreenTrauma3dModuleScreenDetailsContentClosure1x3(assessment(), onChange, bilan)

    /** Taps the body picture (1000×1500, front view on the left half) where the given fraction lies. */
    private fun tapBody(x: Float, y: Float) {
        // Fractions scale to a 1000 × 1500 picture; for example (0.15, 0.25) becomes (150, 375) in
        // the front view's left half. The !! fails the test if the point selects nothing.
        val selection = inferTraumaBodySelection(x * 1000f, y * 1500f, 1000f, 1500f)!!
        // The lesion's side comes from the selection, not from the "Gauche" state: the thorax tap
        // below yields Droit.
        Trauma3dScreenTrauma3dModuleScreenLocationContentClosure1x1x3(
            mutableStateOf(""), mutableStateOf(""), mutableStateOf("Gauche"), bilan, mutableStateOf<String?>(null), assessment(), onChange
        ).invoke(selection)
    }

    @Test
    fun tappingTheBodyCreatesALesionForTheRegionSideAndView() {
        tapBody(0.15f, 0.25f)
        // On the front view x = 150 gives Droit, the patient's right shown on the viewer's left;
        // the single add leaves revision at 1.
        assertEquals(listOf("tronc.thorax", "Thorax", "Tronc", "Droit", "Antérieure", "Équipe A"),
            lesion().let { listOf(it.anatomicalRegionId, it.anatomicalLabel, it.parentRegion, it.side, it.viewOrientation, it.createdBy) })
        assertEquals(1L, assessment().revision)
    }

    @Test
    fun bodySelectionMirrorsTheBackViewAndIgnoresTapsOffThePicture() {
        // Back view: the patient's left is on the viewer's left.
        assertEquals(TraumaBodySelection("Tronc", "Rachis dorsal", "Gauche", "Postérieure"), inferTraumaBodySelection(650f, 375f, 1000f, 1500f))
        // A midline-only region keeps its one side; the gap between the two views and the margins select nothing.
        assertEquals(TraumaBodySelection("Cou", "Cou antérieur", "Médian", "Antérieure"), inferTraumaBodySelection(150f, 200f, 1000f, 1500f))
        // (500, 700) is the gap between the views, x = 100 lies outside the figure on a 2000-wide
        // picture, and a zero width also gives null.
        assertNull(inferTraumaBodySelection(500f, 700f, 1000f, 1500f))
        assertNull(inferTraumaBodySelection(100f, 700f, 2000f, 1500f))
        assertNull(inferTraumaBodySelection(10f, 10f, 0f, 1500f))
    }

    @Test
    fun typePainNeurovascularStatusAndInterventionAreKept() {
        tapBody(0.05f, 0.5f)
        // Each invoke stands for a user choice on the current lesion: the types, then severity
        // Grave.
        Trauma3dScreenTraumaLesionEditorClosure2x1(onUpdate(), lesion()).invoke(setOf("Suspicion de fracture", "Œdème"))
        Trauma3dScreenTraumaLesionEditorClosure2x7(onUpdate(), lesion()).invoke("Grave")
        val initial = TraumaPainAssessment(stage = "Initiale")
        // A new Initiale pain entry receives score 7; the saved entry is then passed for the pain
        // type, so it is updated rather than a second one added.
        Trauma3dScreenTraumaPainEditorClosure1x1x1(initial, lesion(), onUpdate()).invoke(7)
        Trauma3dScreenTraumaPainEditorClosure1x2(lesion().painAssessments.single(), lesion(), onUpdate()).invoke("Brûlure")
        val stage = mutableStateOf("Avant immobilisation")
        // Paresthésie is saved for the stage shown; after the stage changes, a distal
        // classification on the saved check adds a second check for the new stage.
        Trauma3dScreenTraumaNeurovascularEditorClosure1x11(TraumaNeurovascularAssessment(), lesion(), onUpdate(), stage).invoke(setOf("Paresthésie"))
        stage.value = "Après immobilisation"
        Trauma3dScreenTraumaNeurovascularEditorClosure1x7(lesion().neurovascularAssessments.single(), lesion(), onUpdate(), stage).invoke("Normal")
        // Attelle creates an intervention; Dupont is then set on that saved intervention.
        Trauma3dScreenTraumaInterventionEditorClosure1x1(TraumaIntervention(), onUpdate(), lesion()).invoke(setOf("Attelle"))
        Trauma3dScreenTraumaInterventionEditorClosure1x3(lesion().interventions.single(), onUpdate(), lesion()).invoke("Dupont")

        val saved = lesion()
        assertEquals(listOf("Suspicion de fracture", "Œdème"), saved.lesionTypes)
        assertEquals("Grave", saved.severity)
        assertEquals(listOf("Initiale" to 7), saved.painAssessments.map { it.stage to it.score })
        assertEquals("Brûlure", saved.painAssessments.single().painType)
        // The check was saved for the stage shown; the distal classification starts the next stage's own check.
        assertEquals(listOf("Avant immobilisation", "Après immobilisation"), saved.neurovascularAssessments.map { it.stage })
        assertEquals(listOf("Oui", "Non", "Non"), saved.neurovascularAssessments.first().let { listOf(it.paresthesiaDetailed, it.motorLossDetailed, it.paralysisDetailed) })
        assertEquals(listOf(listOf("Attelle") to "Dupont"), saved.interventions.map { it.types to it.performedBy })
        // Choosing the current severity again clears it.
        Trauma3dScreenTraumaLesionEditorClosure2x7(onUpdate(), lesion()).invoke("Grave")
        assertEquals("", lesion().severity)
    }

    @Test
    fun duplicatingAndRemovingALesion() {
        tapBody(0.15f, 0.25f)
        Trauma3dScreenTraumaPainEditorClosure1x1x1(TraumaPainAssessment(stage = "Initiale"), lesion(), onUpdate()).invoke(5)
        Trauma3dScreenTraumaLesionEditorClosure2x8(onUpdate(), lesion()).invoke("Contusion")
        val selected = mutableStateOf<String?>(lesion().id)
        // Duplicating appends a copy and selects it; the copy keeps the label and description but
        // carries no pain assessments.
        Trauma3dScreenTrauma3dModuleScreenDetailsContentClosure1x1x2x2x1x2(lesion(), bilan, selected, assessment(), onChange).invoke()
        val (source, copy) = assessment().lesions
        assertEquals(copy.id, selected.value)
        assertNotEquals(source.id, copy.id)
        assertEquals(listOf("Thorax", "Contusion"), listOf(copy.anatomicalLabel, copy.description))
        assertTrue(copy.painAssessments.isEmpty())

        val before = assessment()
        // Without confirmation the assessment comes back unchanged; with it the copy is removed
        // and revision rises by one.
        assertEquals(before, removeTraumaLesion(before, copy.id, confirmed = false, expectedRevision = before.revision, at = "t"))
        val after = removeTraumaLesion(before, copy.id, confirmed = true, expectedRevision = before.revision, at = "t")
        assertEquals(listOf(source.id), after.lesions.map { it.id })
        assertEquals(before.revision + 1, after.revision)
        // A stale revision or an EVA outside 0..10 is refused.
        assertTrue(runCatching { removeTraumaLesion(after, source.id, true, before.revision, "t") }.isFailure)
        assertTrue(runCatching { updateTraumaLesion(after, source.copy(painAssessments = listOf(TraumaPainAssessment(score = 11))), after.revision, "t") }.isFailure)
    }

    @Test
    fun anOldReportsLesionsComeBackAndTheSummaryListsThem() {
        // Old lesions carry numeric ids and flat fields; the derived lesions keep the id as
        // legacySourceId, and soins and autreSoin become one intervention's types and notes.
        bilan = BilanData(traumatismeLesions = listOf(
            TraumaLesion(id = 42, zone = "Genou", type = "Plaie", severite = "Modéré", soins = listOf("Pansement"), autreSoin = "Froid"),
            TraumaLesion(id = 43, zone = "Crâne")
        ), traumatismeType = "Chute de hauteur")
        val old = assessment().lesions
        assertEquals(listOf(42L, 43L), old.map { it.legacySourceId })
        assertEquals(listOf("Genou", "Crâne"), old.map { it.anatomicalLabel })
        // The generated intervention id is reused in the expected value, since only types and
        // notes come from the old record.
        assertEquals(TraumaIntervention(old[0].interventions.single().id, types = listOf("Pansement"), notes = "Froid"), old[0].interventions.single())
        assertTrue(old[1].interventions.isEmpty())
        // Before any edit, the summary uses the flat form of zone, then type, severity, care and
        // extra care.
        assertTrue(traumaTransmissionSummary(bilan).contains("Genou : Plaie, Modéré, Pansement, Froid"))

        // Once edited, the structured record is what the transmission lists.
        Trauma3dScreenTraumaLesionEditorClosure2x1(onUpdate(), old[0]).invoke(setOf("Plaie", "Hémorragie"))
        // After the edit the summary numbers each lesion and ends with the mechanism; Crâne, saved
        // without type or severity, is listed as Douleur and Non évalué.
        assertEquals(listOf(
            "Lésion 1 — Genou : Lésion : Plaie, Hémorragie ; Sévérité : Modéré ; Gestes : Pansement, Froid",
            "Lésion 2 — Crâne : Lésion : Douleur ; Sévérité : Non évalué",
            "Mécanisme / type : Chute de hauteur"
        ), traumaTransmissionSummary(bilan).lines())
    }

    @Test
    fun theBodyMeshAssetLoads() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The bundled asset is expected to give 24 vertices with a centre height of 0.9, within
        // 1e-4.
        val mesh = context.assets.open("trauma_body.obj").use(::loadTraumaObjMesh)
        assertEquals(24, mesh.vertexCount)
        assertEquals(0.9f, mesh.centerY, 1e-4f)
        // Faces outside the "body" group are left out; a file without faces gives an empty mesh.
        assertEquals(3, loadTraumaObjMesh("v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\ng cloth\nf 1 2 3\n".byteInputStream()).vertexCount)
        assertEquals(0, loadTraumaObjMesh("v 0 0 0\n".byteInputStream()).vertexCount)
    }
}
