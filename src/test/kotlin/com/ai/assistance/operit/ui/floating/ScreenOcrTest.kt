/*
 * Tests the screen-OCR helpers directly, without the overlay UI. sendOcrRequest gets a 200x100
 * screenshot, a crop and a text prefix. It must pass exactly one message through FloatContext's
 * onSendMessage, return the mode to FULLSCREEN and clear the processing flag. clampSelectionRect
 * and hitTestHandle are checked on fixed rectangles.
 */
package com.ai.assistance.operit.ui.floating

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.PromptFunctionType
import com.ai.assistance.operit.ui.floating.ui.screenocr.screen.CropBounds
import com.ai.assistance.operit.ui.floating.ui.screenocr.screen.SelectionDragHandle
import com.ai.assistance.operit.ui.floating.ui.screenocr.screen.clampSelectionRect
import com.ai.assistance.operit.ui.floating.ui.screenocr.screen.hitTestHandle
import com.ai.assistance.operit.ui.floating.ui.screenocr.screen.sendOcrRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreenOcrTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun selectedRegionIsCroppedSentAsImageAndTheWindowReturns() {
        val sent = mutableListOf<Pair<String, PromptFunctionType>>()
        // onSendMessage records each message in sent. The mode starts as FULLSCREEN and is
        // switched to SCREEN_OCR, so the later check shows that the mode was set back.
        val floatContext = FloatContext(CoroutineScope(Dispatchers.Main), FloatingMode.FULLSCREEN, onSendMessage = { t, p -> sent += t to p })
        floatContext.onModeChange(FloatingMode.SCREEN_OCR)
        val processing = mutableStateOf(true)
        val screenshot = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)

        runBlocking { sendOcrRequest(context, floatContext, screenshot, CropBounds(10, 20, 30, 40), "region; image_px=200x100", processing) }

        val text = sent.single().first
        assertTrue(text, text.startsWith("region; image_px=200x100") && text.contains("type=\"image/png\""))
        // The id attribute of the sent message holds the path of the written image. The !! fails
        // if there is none, and a non-empty file shows that the crop was saved.
        val path = Regex("id=\"([^\"]+)\"").find(text)!!.groupValues[1]
        assertTrue(path, java.io.File(path).length() > 0)
        assertEquals(FloatingMode.FULLSCREEN, floatContext.currentMode)
        assertFalse(processing.value)
    }

    @Test
    fun selectionIsKeptInsideTheOverlayAndCornersWinTheHitTest() {
        val clamped = clampSelectionRect(Rect(-10f, 90f, 50f, 95f), IntSize(200, 100), 32f)
        // The expected Rect moves the left edge from -10 to 0 and keeps the 60-wide span. With 32f
        // passed, the 5-high selection becomes 32 high and is held at the bottom edge 100, so its
        // top is 68.
        assertEquals(Rect(0f, 68f, 60f, 100f), clamped)

        val rect = Rect(0f, 0f, 20f, 20f)
        assertEquals(SelectionDragHandle.TOP_LEFT, hitTestHandle(Offset(5f, 5f), rect, 18f))
        assertEquals(SelectionDragHandle.NONE, hitTestHandle(Offset(100f, 100f), rect, 18f))
    }
}
