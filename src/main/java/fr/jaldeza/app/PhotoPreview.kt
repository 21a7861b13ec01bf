package fr.jaldeza.app

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

@Composable
fun rememberPhotoPreviewBitmap(context: Context, path: String, maxDimension: Int, rotationDegrees: Int = 0): Bitmap? {
  val applicationContext = context.applicationContext
  return produceState(initialValue = null as Bitmap?, path, maxDimension, rotationDegrees) {
    value = withContext(Dispatchers.IO) {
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
