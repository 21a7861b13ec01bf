/*
 * Builds the shared material and vehicle check report as a PDF made of page images.
 * operationalPdfLines first flattens both checks into ordered text lines, each flagged as a title
 * or not. createOperationalMaterialVehiclePdf wraps those lines to the page width and draws them
 * onto white bitmaps, each page repeating the vehicle header. It then embeds every bitmap as a
 * full-page image in an A4 PDF under cache/exports, and returns null if any step throws or the
 * file comes out empty. shareOperationalPdf then gives that file to the system chooser through a
 * FileProvider URI.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.content.FileProvider
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import java.io.File

/**
 * Pixel size of each page bitmap, close to A4 proportions (827/1169 ≈ 210/297). Every bitmap is
 * stretched onto an A4 page, so these values only set resolution and text scale.
 */
private const val PAGE_WIDTH = 827
private const val PAGE_HEIGHT = 1169
private const val MARGIN = 48f
private const val LINE = 24f

private fun checkLine(label: String, ok: Boolean) = "${if (ok) "Conforme" else "NON CONFORME"} — $label"

/**
 * The Boolean in each pair selects the bold title paint. Lines are drawn in the order they are
 * added here.
 */
private fun operationalPdfLines(material: OperationalMaterialControl, vehicle: OperationalVehicleControl): List<Pair<String, Boolean>> = buildList {
    fun title(text: String) = add(text to true)
    fun line(text: String) = add(text to false)
    title("CONTRÔLE VÉHICULE")
    line("Véhicule : ${vehicle.vehicle} — ${vehicle.registration}")
    line("Équipage : ${vehicle.crew}")
    // The date falls back to createdAt when validatedAt is blank.
    line("Contrôlé le ${vehicle.validatedAt.ifBlank { vehicle.createdAt }} par ${vehicle.validatedBy}")
    with(vehicle) {
        listOf("Documents véhicule" to documents, "Éclairage" to lights, "Feux prioritaires" to warningLights, "Avertisseur sonore" to siren,
            "Pneumatiques" to tires, "Carburant" to fuel, "Propreté" to cleanliness, "Carrosserie" to bodywork)
            .forEach { (label, ok) -> line(checkLine(label, ok)) }
    }
    if (vehicle.observations.isNotBlank()) line("Observations : ${vehicle.observations}")
    line("Anomalies véhicule : ${vehicleControlIssueCount(vehicle)}")
    // An empty line acts as a one-line spacer between the two sections.
    line("")
    title("CONTRÔLE MATÉRIEL")
    line(material.profile)
    line("Contrôlé le ${material.validatedAt.ifBlank { material.createdAt }} par ${material.validatedBy}")
    material.items.forEach { item ->
        val expiry = item.expiration.takeIf { it.isNotBlank() }?.let { " (exp. $it)" }.orEmpty()
        line(checkLine("${item.category} : ${item.label}$expiry", item.present))
    }
    line(checkLine("Oxygène disponible", material.oxygenAvailableVerified))
    line(checkLine("Détendeur / débitmètre 15 L/min", material.oxygenFlow15LitresVerified))
    line("DSA : ${material.dsaAutoTest} — électrodes ${material.dsaElectrodesExpiration}")
    line("ECG : ${material.ecgTechnicalTest} — Tablette : ${material.tabletTechnicalTest}")
    material.serviceUsage.forEach { (label, count) -> line("Utilisé pendant le service : $label × $count") }
    if (material.observations.isNotBlank()) line("Observations : ${material.observations}")
    line("Anomalies matériel : ${materialControlIssueCount(material)}")
}

/** The common material + vehicle check PDF (pages drawn as images), in the exports cache; null when it cannot be made. */
fun createOperationalMaterialVehiclePdf(context: Context, material: OperationalMaterialControl, vehicle: OperationalVehicleControl): File? = runCatching {
    // PDFBox on Android needs its resources initialised before PDDocument and LosslessFactory are
    // used.
    PDFBoxResourceLoader.init(context.applicationContext)
    val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 16f }
    val bold = Paint(text).apply { typeface = Typeface.DEFAULT_BOLD; textSize = 20f }
    val pages = mutableListOf<Bitmap>()
    var canvas: Canvas? = null
    // y starts past the bottom and canvas starts null, so the very first part opens page one.
    var y = PAGE_HEIGHT.toFloat()
    val header = operationalMaterialVehicleTitle(vehicle.vehicle, vehicle.registration)
    operationalPdfLines(material, vehicle).forEach { (line, isTitle) ->
        val paint = if (isTitle) bold else text
        // A line wider than the page goes on over the next lines (the blank spacer stays one line).
        (if (line.isEmpty()) listOf(line) else wrapPdfText(line, PAGE_WIDTH - 2 * MARGIN, paint::measureText)).forEach { part ->
            if (y + LINE > PAGE_HEIGHT - MARGIN) {
                val page = Bitmap.createBitmap(PAGE_WIDTH, PAGE_HEIGHT, Bitmap.Config.ARGB_8888).also { pages += it }
                canvas = Canvas(page).apply { drawColor(Color.WHITE); drawText(header, MARGIN, MARGIN + 8f, bold) }
                y = MARGIN + 8f + 2 * LINE
            }
            // The colour is tested on the whole line, so every wrapped part of a non-compliant
            // line is red. It is reset to black otherwise because the same Paint objects are
            // reused for every line.
            paint.color = if (line.startsWith("NON CONFORME")) Color.rgb(190, 20, 20) else Color.BLACK
            canvas?.drawText(part, MARGIN, y, paint)
            y += LINE
        }
    }
    // The name depends only on the vehicle id, so a new export of the same vehicle overwrites the
    // previous file.
    val file = File(File(context.cacheDir, "exports").apply { mkdirs() }, "controle-${vehicle.id}.pdf")
    PDDocument().use { document ->
        pages.forEach { bitmap ->
            val page = PDPage(PDRectangle.A4).also { document.addPage(it) }
            PDPageContentStream(document, page).use {
                // The 827×1169 bitmap is scaled to the full A4 size in points, filling the page.
                it.drawImage(LosslessFactory.createFromImage(document, bitmap), 0f, 0f, PDRectangle.A4.width, PDRectangle.A4.height)
            }
        }
        document.save(file)
    }
    // A zero-length file is treated as a failure and returned as null.
    file.takeIf { it.length() > 0L }
}.getOrNull()

/** Opens the share sheet (print, mail, ...) on a check PDF; throws when no application can take it. */
fun shareOperationalPdf(context: Context, file: File, title: String) {
    // getUriForFile throws if the file is not under a path configured for this authority.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)
        .putExtra(Intent.EXTRA_SUBJECT, title).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the chooser. The read grant on the
    // send intent lets the chosen app open the content URI.
    context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
