/*
 * Saves a bitmap to the gallery under a timestamped name and reports the result with a short
 * toast.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import com.ai.assistance.operit.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal suspend fun saveCharacterCardBitmap(context: Context, bitmap: Bitmap) {
    // This pattern has one-second resolution, so two saves within the same second get identical
    // file names.
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
    val fileName = "character_card_${timeStamp}.png"
    val success = saveBitmapToGallery(context, bitmap, fileName)
    if (success) {
        Toast.makeText(context, context.getString(R.string.image_saved), Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, context.getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
    }
}
