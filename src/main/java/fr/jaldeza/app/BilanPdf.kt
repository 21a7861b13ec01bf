/*
 * Renders a bilan to an A4 PDF in the cache folder with PdfBox-Android. It writes a title block,
 * then each bilanReportSections section as a bold label column beside a wrapped value column, then
 * the signature strokes, then the photos with recorded link targets. A single y cursor, measured
 * down from the top of the printable area, tracks the position. newPage resets it, and each block
 * checks the remaining capacity before drawing. Any exception makes the whole function return
 * null.
 */
package fr.jaldeza.app

import android.content.Context
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDFont
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import java.io.File

/**
 * All sizes are in PDF points. The label column is PDF_LABEL_WIDTH wide, and values start right
 * after it.
 */
private const val PDF_MARGIN = 40f
private const val PDF_LABEL_WIDTH = 170f
private const val PDF_FONT_SIZE = 10f
private const val PDF_LINE = 14f
private const val PDF_PADDING = 4f

/**
 * Replacement text for characters the font cannot encode, tried before the "?" used in all other
 * cases.
 */
private val pdfFallbacks = mapOf("→" to "->", "≥" to ">=", "≤" to "<=")

/** Les glyphes absents de la police standard sont remplacés, pour que le texte s'écrive toujours. */
private fun PDFont.safe(text: String): String = buildString {
    // Goes through the text by code point, so surrogate pairs stay together. Newlines are kept,
    // and any character that encode accepts is kept as is. Otherwise "→" becomes "->", for
    // example, and any other rejected character becomes "?".
    text.codePoints().forEach { cp ->
        val s = String(Character.toChars(cp))
        append(if (cp == '\n'.code || runCatching { encode(s) }.isSuccess) s else pdfFallbacks[s] ?: "?")
    }
}

/** Écrit le PDF du bilan : ses sections en lignes libellé / valeur, la signature, puis les photos (agrandissables). */
fun createBilanPdf(context: Context, bilan: BilanData, forAi: Boolean): File? = runCatching {
    // The resource loader is initialised before any font is used.
    PDFBoxResourceLoader.init(context.applicationContext)
    // Characters that are not letters or digits are removed from the intervention number, and a
    // millisecond timestamp keeps file names distinct. The pdf folder is created if it is missing.
    val file = File(File(context.cacheDir, "pdf").apply { mkdirs() }, "bilan_${bilan.numeroIntervention.filter { it.isLetterOrDigit() }}_${System.currentTimeMillis()}.pdf")
    PDDocument().use { document ->
        val regular: PDFont = PDType1Font.HELVETICA
        val bold: PDFont = PDType1Font.HELVETICA_BOLD
        val pageSize = PDRectangle.A4
        // For A4 (about 595 × 842 pt), capacity is about 762 pt of height, and the value column is
        // about 345 pt wide.
        val capacity = pageSize.height - 2 * PDF_MARGIN
        val valueWidth = pageSize.width - 2 * PDF_MARGIN - PDF_LABEL_WIDTH
        var stream: PDPageContentStream? = null
        var y = 0f // depuis le haut de la zone utile
        // Closes the previous page's stream before opening the next one; PdfBox needs each stream
        // closed before the document is saved.
        fun newPage() {
            stream?.close()
            val page = PDPage(pageSize).also { document.addPage(it) }
            stream = PDPageContentStream(document, page)
            y = 0f
        }
        // Converts a top-based position into PDF coordinates, whose origin is at the bottom left:
        // the baseline is at pageHeight − margin − top.
        fun text(value: String, x: Float, top: Float, font: PDFont, size: Float = PDF_FONT_SIZE) = stream!!.run {
            beginText(); setFont(font, size)
            newLineAtOffset(PDF_MARGIN + x, pageSize.height - PDF_MARGIN - top)
            showText(font.safe(value)); endText()
        }
        // Width is measured in font units, divided by 1000 and multiplied by PDF_FONT_SIZE,
        // including for bold labels.
        fun wrap(value: String, width: Float, font: PDFont) =
            wrapPdfText(font.safe(value), width) { font.getStringWidth(it) / 1000f * PDF_FONT_SIZE }

        newPage()
        // trimEnd removes the trailing " —" when the intervention number is empty, leaving "BILAN
        // D'INTERVENTION".
        text("BILAN D'INTERVENTION — ${bilan.numeroIntervention}".trimEnd(' ', '—'), 0f, 16f, bold, 16f)
        text("Date : ${bilan.date}", 0f, 32f, regular)
        y = 44f
        bilanReportSections(bilan, forAi).forEach { (title, rows) ->
            if (y + 2 * PDF_LINE + 2 * PDF_PADDING > capacity) newPage()
            text(title, 0f, y + PDF_LINE, bold, 12f)
            y += PDF_LINE + 6f
            rows.forEach { (label, value) ->
                val labelLines = wrap(label, PDF_LABEL_WIDTH - 8f, bold)
                val valueLines = wrap(value, valueWidth, regular)
                // paginatePdfKeyValueRow splits one row into chunks that fit the remaining space,
                // then the full page height.
                paginatePdfKeyValueRow(labelLines.size, valueLines.size, capacity - y, capacity, PDF_LINE, PDF_PADDING).forEach { chunk ->
                    if (chunk.newPageBefore) newPage()
                    // The label lines are drawn again in every chunk, while each chunk draws only
                    // its own slice of the value lines.
                    labelLines.forEachIndexed { i, line -> text(line, 0f, y + PDF_PADDING + (i + 1) * PDF_LINE - 3f, bold) }
                    valueLines.subList(chunk.valueStart, chunk.valueStart + chunk.valueCount).forEachIndexed { i, line ->
                        text(line, PDF_LABEL_WIDTH, y + PDF_PADDING + (i + 1) * PDF_LINE - 3f, regular)
                    }
                    y += chunk.height
                }
            }
        }
        if (bilan.signatureDraft.isNotEmpty()) {
            val points = bilan.signatureDraft.flatten()
            // Scales the signature to fit 200 × 80 pt. maxOf(1f, …) avoids dividing by zero. For
            // example, max x 400 and max y 100 give min(0.5, 0.8) = 0.5.
            val scale = minOf(200f / maxOf(1f, points.maxOf { it.x }), 80f / maxOf(1f, points.maxOf { it.y }))
            if (y + 90f > capacity) newPage()
            // Strokes with fewer than two points are skipped, since they have no line to draw.
            bilan.signatureDraft.filter { it.size > 1 }.forEach { strokePoints ->
                stream!!.moveTo(PDF_MARGIN + PDF_LABEL_WIDTH + strokePoints[0].x * scale, pageSize.height - PDF_MARGIN - y - strokePoints[0].y * scale)
                strokePoints.drop(1).forEach { stream!!.lineTo(PDF_MARGIN + PDF_LABEL_WIDTH + it.x * scale, pageSize.height - PDF_MARGIN - y - it.y * scale) }
                stream!!.stroke()
            }
            // A fixed 90 pt is reserved for the signature, whatever its scaled height.
            y += 90f
        }
        val targets = mutableListOf<PdfPhotoLinkTarget>()
        // Photos are left out of the AI variant. A photo that does not decode is skipped without a
        // heading.
        if (!forAi) bilan.photos.forEach { photo ->
            val bitmap = decodePhotoBitmap(context, photo.path, 800, photo.rotationDegrees) ?: return@forEach
            val height = 180f
            // Height is fixed at 180 pt and width follows the aspect ratio: an 800 × 600 bitmap
            // becomes 240 × 180.
            val width = height * bitmap.width / bitmap.height
            if (y + height + PDF_LINE + 8f > capacity) newPage()
            text("${photo.category} — ${photo.dateTime}", 0f, y + PDF_LINE, regular)
            y += PDF_LINE + 4f
            val image = LosslessFactory.createFromImage(document, bitmap)
            stream!!.drawImage(image, PDF_MARGIN, pageSize.height - PDF_MARGIN - y - height, width, height)
            // Records the link rectangle on the current (last) page index, using top-based
            // coordinates (margin + y), unlike the bottom-based coordinates used for drawing.
            targets += PdfPhotoLinkTarget(document.numberOfPages - 1, PDF_MARGIN, PDF_MARGIN + y, PDF_MARGIN + width, PDF_MARGIN + y + height)
            y += height + 8f
        }
        // The last page's stream must be closed before the links are added and the document is
        // saved.
        stream?.close()
        addInteractivePhotoLinks(document, targets)
        document.save(file)
    }
    // The file is returned only when the whole block succeeded; any exception inside runCatching
    // returns null instead.
    file
}.getOrNull()
