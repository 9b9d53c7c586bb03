/*
 * Decodes the image file at the path, or returns null if it cannot be decoded.
 */
package com.ai.assistance.operit.ui.floating.ui.screenocr.screen

import android.graphics.Bitmap
import android.graphics.BitmapFactory

suspend fun decodeBitmapFromPath(path: String): Bitmap? = BitmapFactory.decodeFile(path)
