/*
 * Keeps the tablet's route sheet in secure preferences, fills it with missions taken from reports
 * and builds its PDF for sharing. Each edit goes through updateRouteSheet, which writes the
 * serialized sheet and always updates the state shown on screen. routeSheetWithBilan adds a
 * report's mission once, keyed by mission tracking id or intervention number, and later fills only
 * blank fields. Removing a mission records its key so the same report does not add it back.
 * createRouteSheetPdf lays out text lines from routeSheetLines top to bottom across A4 pages, then
 * draws the signature cropped from its strokes. shareRouteSheetPdf sends a date-named copy of that
 * file.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.core.content.FileProvider
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import java.io.File
import java.text.Normalizer

/**
 * Preference key of the sheet being filled; archiving removes it, so the next load starts a new
 * sheet.
 */
private const val ROUTE_SHEET_KEY = "feuille_de_route"
/**
 * Preference key of the archive list, stored newest first.
 */
private const val ROUTE_SHEET_ARCHIVE_KEY = "feuilles_de_route_archivees"

/**
 * Choices for a mission's transport type.
 */
val ROUTE_SHEET_TRANSPORT_TYPES = listOf("Transport ambulance", "Transport médicalisé SMUR", "Laissé sur place", "Patient absent / sans transport")

/** The route sheet being filled on this tablet, or a new one for the active service. */
fun loadRouteSheet(context: Context): RouteSheetData =
    securePrefs(context).getString(ROUTE_SHEET_KEY, null)
        ?.let { runCatching { decodeSerializable(it) as? RouteSheetData }.getOrNull() }
        ?: RouteSheetData().restoredRouteSheetForCurrentService(loadActiveAmbuService(context))

/** Archived sheets, the latest first. */
@Suppress("UNCHECKED_CAST")
fun loadArchivedRouteSheets(context: Context): List<RouteSheetData> =
    securePrefs(context).getString(ROUTE_SHEET_ARCHIVE_KEY, null)
        ?.let { runCatching { decodeSerializable(it) as? List<RouteSheetData> }.getOrNull() }
        .orEmpty()

/** Saves [updated] and shows it; false (with the reason in [status]) when it could not be written. */
fun updateRouteSheet(context: Context, sheet: MutableState<RouteSheetData>, status: MutableState<String>, updated: RouteSheetData): Boolean {
    // commit writes synchronously and reports the result; any exception while encoding or writing
    // also counts as not saved.
    val saved = runCatching { securePrefs(context).edit().putString(ROUTE_SHEET_KEY, encodeSerializable(updated)).commit() }.getOrDefault(false)
    // The screen shows the edit even when the write failed, so nothing typed is lost from view.
    sheet.value = updated
    if (!saved) status.value = "Feuille de route non enregistrée sur la tablette."
    return saved
}

/**
 * Same as updateRouteSheet with the save result ignored.
 */
fun updateSheet(context: Context, sheet: MutableState<RouteSheetData>, status: MutableState<String>, updated: RouteSheetData) {
    updateRouteSheet(context, sheet, status, updated)
}

fun updateMission(sheet: MutableState<RouteSheetData>, context: Context, status: MutableState<String>, missionId: String, change: (RouteSheetMission) -> RouteSheetMission) {
    // Reads the sheet at call time, not a copy taken earlier.
    val current = readSheet(sheet)
    // Only the mission with that id is changed; an unknown id writes the sheet back unchanged.
    updateRouteSheet(context, sheet, status, current.copy(missions = current.missions.map { if (it.id == missionId) change(it) else it }))
}

/**
 * Plain accessors for the state holders, with no logic of their own.
 */
fun readSheet(sheet: MutableState<RouteSheetData>): RouteSheetData = sheet.value
fun readStatus(status: MutableState<String>): String = status.value
fun setStatus(status: MutableState<String>, value: String) { status.value = value }
fun setOperationInProgress(operationInProgress: MutableState<Boolean>, value: Boolean) { operationInProgress.value = value }
fun readStrokes(strokes: MutableState<List<List<Offset>>>): List<List<Offset>> = strokes.value
fun setStrokes(strokes: MutableState<List<List<Offset>>>, value: List<List<Offset>>) { strokes.value = value }

/**
 * Converts strokes point by point; the stroke lists stay as they are, so pen lifts are kept.
 */
fun signatureToPoints(strokes: List<List<Offset>>): List<List<SignaturePoint>> = strokes.map { stroke -> stroke.map { SignaturePoint(it.x, it.y) } }
fun pointsToSignature(points: List<List<SignaturePoint>>): List<List<Offset>> = points.map { stroke -> stroke.map { Offset(it.x, it.y) } }

/**
 * Sets only the transport type; every other field is kept.
 */
fun routeMissionWithTransportType(mission: RouteSheetMission, value: String): RouteSheetMission = mission.copy(typeIssue = value)

/** A sheet taken up again: it belongs to the service now active, its missions kept. */
fun RouteSheetData.restoredRouteSheetForCurrentService(service: ActiveAmbuService?): RouteSheetData = if (service == null) this else copy(
    serviceId = service.id,
    date = service.date,
    creneauService = service.creneau,
    heureDebutService = heureDebutService.ifBlank { service.heureDebutReelle },
    vehicule = vehicule.ifBlank { service.vehicleLabel() },
    immatriculation = immatriculation.ifBlank { service.vehicule.immatriculation },
    equipage = equipage.ifBlank { service.routeSheetCrewLabel() },
    secteur = secteur.ifBlank { service.secteur },
)

/** A new mission line, with the service it is done in. */
fun newRouteSheetMission(sheet: RouteSheetData, service: ActiveAmbuService?): RouteSheetMission = RouteSheetMission(
    serviceIdSnapshot = service?.id ?: sheet.serviceId,
    serviceDateSnapshot = service?.date ?: sheet.date,
    serviceShiftSnapshot = service?.creneau ?: sheet.creneauService,
    serviceCrewSnapshot = service?.routeSheetCrewLabel() ?: sheet.equipage,
    serviceVehicleSnapshot = service?.vehicleLabel() ?: sheet.vehicule,
    serviceRegistrationSnapshot = service?.vehicule?.immatriculation ?: sheet.immatriculation,
)

/**
 * The tracking id comes first and a blank one falls back to the number, e.g. tracking id blank and
 * number 123 give "BILAN:123".
 */
private fun bilanMissionKey(bilan: BilanData): String =
    bilan.missionTrackingId?.takeIf { it.isNotBlank() }?.let { "MISSION:$it" } ?: "BILAN:${bilan.numeroIntervention}"

/**
 * The current report on the sheet: its mission is added once (unless it was removed from the sheet), then kept
 * up to date (transport, times left blank).
 */
fun routeSheetWithBilan(sheet: RouteSheetData, bilan: BilanData, service: ActiveAmbuService?): RouteSheetData {
    // A report with neither an intervention number nor a name adds nothing yet.
    if (bilan.numeroIntervention.isBlank() && bilan.nom.isBlank()) return sheet
    val key = bilanMissionKey(bilan)
    // An existing line is found by its key or by annexMissionMatchesBilan, so a line matched
    // either way is refreshed rather than doubled.
    val existing = sheet.missions.firstOrNull { it.sourceKey == key || annexMissionMatchesBilan(it, bilan) }
    if (existing == null) {
        // The exclusion list only stops a new line; a line already on the sheet is still
        // refreshed.
        if (key in sheet.excludedMissionKeys.orEmpty()) return sheet
        // Starts from the service snapshots, then copies the patient, billing, place and time
        // fields from the report.
        val mission = newRouteSheetMission(sheet, service).copy(
            sourceKey = key,
            numeroDossier = bilan.numeroIntervention,
            patient = listOf(bilan.nom, bilan.prenom).filter { it.isNotBlank() }.joinToString(" "),
            nomPatientSnapshot = bilan.nom,
            prenomPatientSnapshot = bilan.prenom,
            dateNaissanceSnapshot = bilan.dateNaissance,
            dateTransportSnapshot = bilan.date,
            numeroSecuriteSociale = bilan.numeroSecuriteSociale,
            numeroAmc = bilan.numeroAmc,
            nomMutuelle = bilan.nomMutuelle,
            priseEnCharge = bilan.lieuIntervention,
            destination = bilan.destination,
            heureAppel = bilan.heureAppel,
            heurePriseEnCharge = bilan.heureSurPlace,
            heureDeposee = bilan.heureArriveeHopital,
            typeIssue = bilanTransportLabel(bilan),
        )
        // New lines go at the end, after the earlier missions.
        return sheet.copy(missions = sheet.missions + mission)
    }
    // Only blank fields take the report's values, so times corrected on the sheet are not
    // overwritten; the transport type goes through refreshedRouteTransportLabel.
    val refreshed = existing.copy(
        typeIssue = refreshedRouteTransportLabel(existing.typeIssue, bilan),
        destination = existing.destination.ifBlank { bilan.destination },
        heureAppel = existing.heureAppel.ifBlank { bilan.heureAppel },
        heurePriseEnCharge = existing.heurePriseEnCharge.ifBlank { bilan.heureSurPlace },
        heureDeposee = existing.heureDeposee.ifBlank { bilan.heureArriveeHopital },
    )
    // When nothing changed the same sheet object is returned, which the caller can compare
    // against.
    return if (refreshed == existing) sheet else sheet.copy(missions = sheet.missions.map { if (it.id == existing.id) refreshed else it })
}

/** The mission leaves the sheet; a mission taken from a report is not added again. */
fun routeSheetWithoutMission(sheet: RouteSheetData, mission: RouteSheetMission): RouteSheetData = sheet.copy(
    missions = sheet.missions.filterNot { it.id == mission.id },
    excludedMissionKeys = mission.sourceKey?.let { sheet.excludedMissionKeys.orEmpty() + it } ?: sheet.excludedMissionKeys,
)

/** The sheet joins the archive (the 30 latest are kept) and is no longer the one being filled. */
fun archiveRouteSheet(context: Context, sheet: RouteSheetData): Boolean = runCatching {
    // The sheet goes first and any older copy with the same id is dropped, so archiving twice
    // moves it to the front instead of listing it twice.
    val archive = listOf(sheet) + loadArchivedRouteSheets(context).filterNot { it.id == sheet.id }
    // The archive write and the removal of the current sheet happen in one commit; any exception
    // makes the result false.
    securePrefs(context).edit()
        .putString(ROUTE_SHEET_ARCHIVE_KEY, encodeSerializable(ArrayList(archive.take(30))))
        .remove(ROUTE_SHEET_KEY)
        .commit()
}.getOrDefault(false)

/** The report that goes with the sheet to the Bureau: its number and service. */
fun routeSheetBureauBilan(sheet: RouteSheetData): BilanData =
    BilanData(date = sheet.date, numeroIntervention = "FEUILLE-ROUTE-${sheet.date.replace("/", "")}-${sheet.id.take(8)}")
        .withBureauServiceContext(sheet.serviceId, sheet.date, sheet.creneauService)

// PDF fonts are WinAnsi: characters outside it are written without their accent.
private fun pdfText(value: String): String = value.map { c ->
    if (c.code < 256 || c == '€') c.toString() else Normalizer.normalize(c.toString(), Normalizer.Form.NFD).filter { it.code < 128 }.ifEmpty { "-" }
}.joinToString("").replace("•", "-").replace("→", "-").replace("—", "-")

/**
 * Each pair is a line of text and whether it is a title.
 */
private fun routeSheetLines(sheet: RouteSheetData): List<Pair<String, Boolean>> = buildList {
    fun title(text: String) = add(text to true)
    // Blank or null values are skipped, so a label never shows an empty value.
    fun line(label: String, value: String?) { if (!value.isNullOrBlank()) add("$label : $value" to false) }
    title("FEUILLE DE ROUTE DU ${sheet.date}")
    line("Créneau", sheet.creneauService)
    // Blank parts are dropped before joining, e.g. a blank vehicle and "AB-123" give "Véhicule :
    // AB-123", and two blanks skip the line.
    line("Véhicule", listOf(sheet.vehicule, sheet.immatriculation).filter { it.isNotBlank() }.joinToString(" - "))
    line("Équipage", sheet.equipage)
    line("Conducteur", sheet.driver)
    line("Équipier", sheet.nurse)
    line("Secteur", sheet.secteur)
    line("Kilomètres", listOf(sheet.kilometresDepart, sheet.kilometresRetour).filter { it.isNotBlank() }.joinToString(" - "))
    line("Service", listOf(sheet.heureDebutService, sheet.heureFinService).filter { it.isNotBlank() }.joinToString(" - "))
    line("Départ", sheet.origin)
    line("Destination", sheet.destination)
    line("Mission", sheet.mission)
    line("Patient", sheet.patient)
    line("Observations", sheet.observations)
    sheet.missions.forEachIndexed { index, m ->
        title("MISSION ${index + 1}${m.numeroDossier.takeIf { it.isNotBlank() }?.let { " - dossier $it" }.orEmpty()}")
        line("Patient", m.patient)
        line("Prise en charge", m.priseEnCharge)
        line("Destination", m.destination)
        // This line is always written because its value is never blank; a missing time shows as
        // "-".
        line("Heures", "appel ${m.heureAppel.ifBlank { "-" }}, prise en charge ${m.heurePriseEnCharge.ifBlank { "-" }}, dépose ${m.heureDeposee.ifBlank { "-" }}")
        line("Transport", m.typeIssue)
        // The snapshots can be null here, so nulls are removed first and then blanks.
        line("Service", listOfNotNull(m.serviceShiftSnapshot, m.serviceCrewSnapshot, m.serviceVehicleSnapshot).filter { it.isNotBlank() }.joinToString(" - "))
        line("Observations", m.observations)
        // Only the number of patient documents is printed.
        if (!m.documentsPatient.isNullOrEmpty()) line("Documents du patient", "${m.documentsPatient.size}")
    }
    line("Note", sheet.note)
    // The signature title is always written, with the date and time appended when there is one.
    title("SIGNATURE${sheet.signatureDateHeure.takeIf { it.isNotBlank() }?.let { " - $it" }.orEmpty()}")
    line("Signataire", sheet.signataire)
}

/** The sheet as a PDF (text, then the signature) in the exports cache; null when it cannot be made. */
fun createRouteSheetPdf(context: Context, sheet: RouteSheetData): File? = runCatching {
    // PDFBox needs its resources set up before it can use the fonts.
    PDFBoxResourceLoader.init(context.applicationContext)
    // Named by sheet id, so a new export overwrites the previous file for the same sheet.
    val file = File(File(context.cacheDir, "exports").apply { mkdirs() }, "feuille-de-route-${sheet.id}.pdf")
    PDDocument().use { document ->
        val margin = 40f
        var page = PDPage(PDRectangle.A4).also { document.addPage(it) }
        var stream = PDPageContentStream(document, page)
        // PDF coordinates start at the bottom left, so y starts at the top margin and goes down.
        var y = PDRectangle.A4.height - margin
        // When the next line would fall below the bottom margin, the current stream is closed and
        // a fresh page starts at the top.
        fun ensureRoom(height: Float) {
            if (y - height >= margin) return
            stream.close()
            page = PDPage(PDRectangle.A4).also { document.addPage(it) }
            stream = PDPageContentStream(document, page)
            y = PDRectangle.A4.height - margin
        }
        routeSheetLines(sheet).forEach { (text, isTitle) ->
            val font = if (isTitle) PDType1Font.HELVETICA_BOLD else PDType1Font.HELVETICA
            val size = if (isTitle) 13f else 10f
            // A line wider than the page goes on over the next lines.
            wrapPdfText(pdfText(text), PDRectangle.A4.width - 2 * margin) { font.getStringWidth(it) / 1000f * size }.forEachIndexed { index, part ->
                ensureRoom(if (isTitle) 30f else 16f)
                // Ten extra points of space go above a title, only before its first wrapped line.
                if (isTitle && index == 0) y -= 10f
                val color = if (isTitle) TransportOutcome.NORMAL.pdfColor else Color.BLACK
                stream.beginText()
                stream.setFont(font, size)
                // Color.red, green and blue give 0 to 255 components, which setNonStrokingColor
                // takes as integers.
                stream.setNonStrokingColor(Color.red(color), Color.green(color), Color.blue(color))
                stream.newLineAtOffset(margin, y)
                stream.showText(part)
                stream.endText()
                y -= if (isTitle) 18f else 14f
            }
        }
        // Drawn only when there are signature strokes.
        signatureBitmap(sheet.signatureDraft)?.let { bitmap ->
            val height = 120f
            // Keeps the aspect ratio at a fixed height, e.g. a 300 by 100 bitmap is drawn 360 wide
            // at height 120.
            val width = height * bitmap.width / bitmap.height
            ensureRoom(height + 10f)
            // y is lowered first because drawImage places the image by its bottom left corner.
            y -= height + 4f
            stream.drawImage(LosslessFactory.createFromImage(document, bitmap), margin, y, width, height)
        }
        // The stream must be closed before the document is saved.
        stream.close()
        document.save(file)
    }
    // An empty file gives null, and so does any exception caught by runCatching.
    file.takeIf { it.length() > 0L }
}.getOrNull()

// The signature strokes drawn black on white, framed on what was drawn.
private fun signatureBitmap(strokes: List<List<SignaturePoint>>): Bitmap? {
    // A signature with no points gives no bitmap, so the PDF has none.
    val points = strokes.flatten().takeIf { it.isNotEmpty() } ?: return null
    // The crop box is padded 8 on every side, e.g. x from 10 to 110 gives left 2 and width 110 - 2
    // + 8 = 116.
    val left = points.minOf { it.x } - 8f
    val top = points.minOf { it.y } - 8f
    val width = (points.maxOf { it.x } - left + 8f).toInt().coerceAtLeast(1)
    val height = (points.maxOf { it.y } - top + 8f).toInt().coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; strokeWidth = 4f; style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND }
    Canvas(bitmap).apply {
        // The white background keeps the dark strokes readable on the page.
        drawColor(Color.WHITE)
        strokes.forEach { stroke ->
            stroke.zipWithNext { a, b -> drawLine(a.x - left, a.y - top, b.x - left, b.y - top, paint) }
            // A stroke of a single point would draw no line, so it is drawn as a dot.
            if (stroke.size == 1) drawPoint(stroke[0].x - left, stroke[0].y - top, paint)
        }
    }
    return bitmap
}

/** Opens the share sheet (print, mail, ...) on a copy of the sheet's PDF; throws when no application can take it. */
fun shareRouteSheetPdf(context: Context, pdf: File, sheet: RouteSheetData) {
    // The copy is named by date, so the file the recipient gets shows the day; an earlier copy for
    // the same date is overwritten.
    val shared = File(File(context.cacheDir, "exports").apply { mkdirs() }, "feuille-de-route-${sheet.date.replace("/", "-")}.pdf")
    pdf.copyTo(shared, overwrite = true)
    // The authority must match the FileProvider declared with the package name plus
    // ".fileprovider".
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", shared)
    val title = "Feuille de route du ${sheet.date}"
    // The read grant lets the chosen application open the content URI.
    val send = Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)
        .putExtra(Intent.EXTRA_SUBJECT, title).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // NEW_TASK lets the chooser start from a context that is not an activity.
    context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
