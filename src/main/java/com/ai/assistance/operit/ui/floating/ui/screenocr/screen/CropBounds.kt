/*
 * Holds an integer rectangle as left and top origin plus width and height.
 */
package com.ai.assistance.operit.ui.floating.ui.screenocr.screen

data class CropBounds(
    val left: Int,
    val top: Int,
    val width: Int,
    val height: Int
)
