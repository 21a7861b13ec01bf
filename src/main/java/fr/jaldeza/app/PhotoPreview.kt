/*
 * Loads a photo preview bitmap in the background for Compose, returning null until decoding
 * finishes or when it fails. The composable runs decodePhotoBitmap on the IO dispatcher, and a
 * shared two-permit semaphore keeps at most two decodes running at once. The decoder first reads
 * only the image size, then picks a power-of-two sample size, then applies a matrix for final
 * scaling and rotation. Any exception during reading or decoding yields null.
 */
package fr.jaldeza.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import java.io.File

@Composable
fun rememberPhotoPreviewBitmap(context: Context, path: String, maxDimension: Int, rotationDegrees: Int = 0): Bitmap? {
  val applicationContext = context.applicationContext
  // The decode is relaunched whenever path, maxDimension or rotationDegrees change.
  return produceState(initialValue = null as Bitmap?, path, maxDimension, rotationDegrees) {
    value = withContext(Dispatchers.IO) {
      // The permit is acquired before the try, so a cancelled acquire never releases a permit it
      // does not hold.
      photoPreviewDecoders.acquire()
      try {
        decodePhotoBitmap(applicationContext, path, maxDimension, rotationDegrees)
      } finally {
        photoPreviewDecoders.release()
      }
    }
  }.value
}

// Limite le nombre de décodages d'aperçus simultanés.
private val photoPreviewDecoders = Semaphore(2)

/**
 * Décode une photo (en clair ou chiffrée « .amb ») réduite à [maxDimension] pixels au plus, tournée de [rotationDegrees].
 * Null si le fichier n'est pas une image lisible.
 */
fun decodePhotoBitmap(context: Context, path: String, maxDimension: Int, rotationDegrees: Int): Bitmap? = runCatching {
  val file = File(path)
  val bytes = if (file.name.endsWith(".amb")) readEncryptedStorage(context, file) else file.readBytes()
  val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
  BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
  // The bounds-only pass allocates no pixels, and unreadable data leaves the dimensions
  // non-positive.
  if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
  var sampleSize = 1
  // The sample size keeps doubling while half the current size still reaches maxDimension: 4000 px
  // with maxDimension 1500 gives 4000/2=2000, so the size is 2, and 4000/4=1000 stops the loop.
  while (maxOf(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= maxDimension) sampleSize *= 2
  val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    ?: return null
  // In the example above the 2000 px decode gets a scale of 0.75, giving 1500 px. The scale is
  // never above 1, so small images are not enlarged.
  val scale = minOf(1f, maxDimension.toFloat() / maxOf(decoded.width, decoded.height))
  if (scale == 1f && rotationDegrees % 360 == 0) return decoded
  val matrix = Matrix().apply { postScale(scale, scale); postRotate(rotationDegrees.toFloat()) }
  // createBitmap may return the source itself, so the source is recycled only when a new bitmap
  // was made.
  Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true).also { if (it !== decoded) decoded.recycle() }
}.getOrNull()
