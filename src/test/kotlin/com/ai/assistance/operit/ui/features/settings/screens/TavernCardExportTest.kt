/*
 * Exercises two character-card jobs of the settings screens against the CharacterCardManager and
 * UserPreferencesManager singletons under Robolectric. The first exports a card without an avatar
 * through exportCharacterCardPng. It then assembles a Tavern PNG by hand from the default avatar
 * bitmap, raw PNG encoding and the card's JSON in a text chunk, and feeds that back through
 * importTavernCardFromUri. The second drives cropAndApplyAvatar with a file that is no picture and
 * then with a wide PNG, watching the trigger counter and the stored avatar URI. Native graphics
 * mode lets Bitmap encoding and decoding work on real pixels.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TavernCardExportTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    // A card with no avatar exports as a Tavern PNG (it used to fail on `bytes!!`), and the
    // PNG carrying the card imports back as a new card with the same texts.
    @Test
    fun exportCardWithoutAvatarAndImportTheTavernPngBack() = runBlocking {
        val cards = CharacterCardManager.getInstance(context)
        val id = cards.createCharacterCard(CharacterCard(id = "", name = "Bob", characterSetting = "A quiet sailor.", openingStatement = "Ahoy."))
        val saved = mutableStateOf(false)
        val path = mutableStateOf("")
        val generating = mutableStateOf(false)
        exportCharacterCardPng(
            cards, context, generating, mutableStateOf(""), mutableStateOf(id),
            UserPreferencesManager.getInstance(context), path, saved
        )
        // A failed assertion prints the latest toast text, so a false saved flag comes with
        // whatever the export showed the user.
        assertTrue("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), saved.value)
        assertTrue(path.value.endsWith(".png"))
        assertFalse(generating.value)

        // loadAvatarBitmap(null, ...) supplies the bitmap for a card with no avatar, and the
        // card's Tavern JSON is inserted as a text chunk. getOrThrow fails the test right here if
        // the JSON export itself failed.
        val png = insertTavernTextChunk(encodeRawPng(loadAvatarBitmap(null, context)), cards.exportCharacterCardToTavernJson(id).getOrThrow())
        val file = File(context.cacheDir, "bob.png").apply { writeBytes(png) }
        val ok = mutableStateOf(false)
        val error = mutableStateOf("")
        importTavernCardFromUri(cards, context, ok, mutableStateOf(0), error, mutableStateOf(false), Uri.fromFile(file))
        assertEquals("", error.value)
        // Excluding the original id proves the import created a new card instead of overwriting
        // the exported one. single() fails unless exactly one such Bob exists.
        val imported = cards.getAllCharacterCards().filter { it.name == "Bob" && it.id != id }.single()
        assertEquals("A quiet sailor.", imported.characterSetting)
        assertEquals("Ahoy.", imported.openingStatement)
    }

    // The edit dialog's avatar pick is cropped to a centred square and stored as the
    // card's own avatar; a file that is no picture leaves the avatar as it was.
    @Test
    fun avatarPickIsCroppedToASquareAndStoredForTheCardUnderEdit() = runBlocking {
        val cards = CharacterCardManager.getInstance(context)
        val prefs = UserPreferencesManager.getInstance(context)
        val card = cards.getCharacterCard(cards.createCharacterCard(CharacterCard(id = "", name = "Cara")))
        val editing = mutableStateOf<CharacterCard?>(card)
        val trigger = mutableStateOf(0)
        val prompts = com.ai.assistance.operit.data.preferences.ActivePromptManager(context)
        val notAPicture = File(context.cacheDir, "note.txt").apply { writeText("no picture") }
        // A text file does not decode as a picture, so the trigger counter must stay at 0, the
        // sign that nothing was applied.
        cropAndApplyAvatar(editing, context, Uri.fromFile(notAPicture), prompts, trigger)
        assertEquals(0, trigger.value)

        // A wide 300 by 120 picture; the avatar read back later must be 512 by 512, so a square of
        // that size is expected whatever the source's aspect ratio.
        val wide = android.graphics.Bitmap.createBitmap(300, 120, android.graphics.Bitmap.Config.ARGB_8888)
        val bytes = java.io.ByteArrayOutputStream().also { wide.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val picked = File(context.cacheDir, "wide.png").apply { writeBytes(bytes) }
        cropAndApplyAvatar(editing, context, Uri.fromFile(picked), prompts, trigger)
        assertEquals(1, trigger.value)
        // The flow for this card's id yields a URI string. Its path is read as a file and decoded,
        // so the check is on the stored image, not on the source.
        val stored = prefs.getAiAvatarForCharacterCardFlow(card.id).first()!!
        val avatar = File(Uri.parse(stored).path!!).readBytes().let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(listOf(512, 512), listOf(avatar.width, avatar.height))
    }
}
