/*
 * Round-trips a character card through a colour QR picture. The card is created and exported as
 * Tavern JSON, drawn into an 8-colour bitmap by buildExportQrBitmap, saved as PNG and read back by
 * importColorQrPicture. The import must add a second card with the same setting and leave the
 * error state empty.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes Robolectric draw real pixels, so the saved bitmap holds the encoded
 * data.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ColorQrCardTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    // A card exported as an 8-colour QR picture (saved as PNG) imports back as a new card.
    @Test
    fun colourQrPictureCarriesTheCard() = runBlocking {
        val cards = CharacterCardManager.getInstance(context)
        val id = cards.createCharacterCard(CharacterCard(id = "", name = "Cleo", characterSetting = "An astronomer. ".repeat(20)))
        val bitmap = buildExportQrBitmap(mutableStateOf(cards.exportCharacterCardToTavernJson(id).getOrThrow()), mutableStateOf(8))
        val file = File(context.cacheDir, "cleo.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val ok = mutableStateOf(false)
        val error = mutableStateOf("")
        importColorQrPicture(Uri.fromFile(file), cards, context, ok, mutableStateOf(0), error, mutableStateOf(false))
        assertEquals("", error.value)
        // The copy is found by name and a different id, so the import must have created a new card
        // rather than overwritten the original. trim removes the trailing space left by the
        // repeated text.
        val imported = cards.getAllCharacterCards().single { it.name == "Cleo" && it.id != id }
        assertEquals("An astronomer. ".repeat(20).trim(), imported.characterSetting.trim())
    }
}
