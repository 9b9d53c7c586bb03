/*
 * Loads the avatar image named by a content URI string and passes it to centerCropSquare with size
 * 512. A null URI or any failure along the way falls back to a 512 by 512 white bitmap.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

fun loadAvatarBitmap(avatarUri: String?, context: Context): Bitmap =
            avatarUri
                    ?.let { u ->
                        runCatching {
                                    // Exceptions from parsing or opening the URI become null
                                    // through runCatching, and so does a null stream or data that
                                    // cannot be decoded.
                                    context.contentResolver.openInputStream(Uri.parse(u))
                                            ?.use { stream -> BitmapFactory.decodeStream(stream) }
                                }
                                .getOrNull()
                    }
                    ?.let { centerCropSquare(it, 512) }
                    // No decodable avatar: use a blank white square instead
                    ?: run {
                        Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).apply {
                            eraseColor(android.graphics.Color.WHITE)
                        }
                    }
