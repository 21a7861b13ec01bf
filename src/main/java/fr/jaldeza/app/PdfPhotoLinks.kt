/*
 * Adds borderless link annotations to PDF pages, each jumping to its own spot on the same page
 * zoomed to 1.75. The File variant loads the source, delegates to the document variant, saves to a
 * separate path and checks the output. androidRectToPdfRect flips top-down rectangles into PDF's
 * bottom-up space using the crop box height.
 */
package fr.jaldeza.app

import android.content.Context
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination
import java.io.File

fun addInteractivePhotoLinks(
    context: Context,
    sourcePdf: File,
    targetPdf: File,
    targets: List<PdfPhotoLinkTarget>,
) {
    require(sourcePdf.isFile && sourcePdf.length() > 0L) { "PDF source introuvable" }
    require(sourcePdf.absolutePath != targetPdf.absolutePath) { "Le PDF de sortie doit être distinct" }
    // PDFBox on Android must have its resources initialised with a Context before loading
    // documents.
    PDFBoxResourceLoader.init(context.applicationContext)
    // use closes the document after saving, even if adding links throws.
    PDDocument.load(sourcePdf).use { document ->
        addInteractivePhotoLinks(document, targets)
        document.save(targetPdf)
    }
    check(targetPdf.isFile && targetPdf.length() > 0L) {
        "Le PDF hospitalier interactif n'a pas été créé"
    }
}

fun addInteractivePhotoLinks(document: PDDocument, targets: List<PdfPhotoLinkTarget>) {
    targets.forEach { target ->
        require(target.pageIndex < document.numberOfPages) { "Page photo absente du PDF" }
        val page = document.getPage(target.pageIndex)
        // The crop box height is the reference for flipping the y axis.
        val pageHeight = page.cropBox.height
        val link = PDAnnotationLink().apply {
            rectangle = androidRectToPdfRect(target, pageHeight)
            contents = "Agrandir la photo"
            // A zero border width leaves the link area invisible.
            borderStyle = PDBorderStyleDictionary().apply { width = 0f }
            action = PDActionGoTo().apply {
                destination = PDPageXYZDestination().also {
                    it.setPage(page)
                    it.setLeft(target.left.toInt())
                    // The top is flipped the same way, so the view opens at the rectangle's upper
                    // edge.
                    it.setTop((pageHeight - target.top).toInt())
                    it.setZoom(1.75f)
                }
            }
        }
        page.annotations.add(link)
    }
}

fun androidRectToPdfRect(target: PdfPhotoLinkTarget, pageHeight: Float): PDRectangle {
    return PDRectangle().apply {
        lowerLeftX = target.left
        // Example: pageHeight 842, top 100 and bottom 300 give a rectangle spanning y 542 to 742.
        lowerLeftY = pageHeight - target.bottom
        upperRightX = target.right
        upperRightY = pageHeight - target.top
    }
}
