/*
 * Encodes the bitmap as lossless PNG into an in-memory byte array and returns those bytes.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

fun encodeRawPng(base: Bitmap): ByteArray =
        ByteArrayOutputStream().use { baos ->
            base.compress(Bitmap.CompressFormat.PNG, 100, baos)
            baos.toByteArray()
        }
