/*
 * Plays audio files or http(s) URLs through one MediaPlayer kept in the Player object, which all
 * instances share. Each public call goes through run, which switches to the IO dispatcher, locks
 * on Player and returns a snapshot taken after the call's block. start replaces the player, and
 * its completion listener calls onCompleted, which moves to the next queue entry or marks playback
 * completed. play clears the queue, playQueue sets it, and stop clears both the player and the
 * queue.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import com.ai.assistance.operit.core.tools.MusicPlaybackResultData
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** Music playback tools: one shared player with a queue, driven by the AI. */
class StandardMusicPlaybackTools(private val context: Context) {

    /**
     * state holds one of idle, playing, paused, stopped, completed or error, as set below.
     * queueIndex is null whenever no queue is active.
     */
    private object Player {
        var player: MediaPlayer? = null
        var state = "idle"
        var source: String? = null
        var volume = 1f
        var loop = false
        var queue: List<String> = emptyList()
        var queueIndex: Int? = null
    }

    private fun sourceType(source: String) = if (source.startsWith("http://") || source.startsWith("https://")) "url" else "file"

    private fun snapshot(message: String): MusicPlaybackResultData {
        val p = Player.player
        // A duration of -1, which MediaPlayer reports when the length is unknown, becomes null,
        // and runCatching turns a player in a bad state into null or 0.
        val duration = runCatching { p?.duration?.toLong()?.takeIf { it >= 0 } }.getOrNull()
        val position = runCatching { p?.currentPosition?.toLong() }.getOrNull() ?: 0L
        return MusicPlaybackResultData(
                state = Player.state,
                source = Player.source,
                sourceType = Player.source?.let { sourceType(it) },
                title = Player.source?.substringAfterLast('/'),
                durationMs = duration,
                positionMs = position,
                volume = Player.volume,
                loop = Player.loop,
                queueIndex = Player.queueIndex,
                queueSize = Player.queue.size.takeIf { Player.queueIndex != null },
                message = message
        )
    }

    private fun release() {
        // stop can throw in some player states, so only stop is wrapped, and release always
        // follows it.
        Player.player?.let { runCatching { it.stop() }; it.release() }
        Player.player = null
    }

    private fun start(source: String) {
        release()
        // The old player is released first, so a missing file or a failed prepare leaves nothing
        // playing.
        if (sourceType(source) == "file" && !File(source).isFile) throw IllegalArgumentException("File not found: $source")
        val player = MediaPlayer()
        try {
            player.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            player.setDataSource(context, Uri.parse(if (sourceType(source) == "file") Uri.fromFile(File(source)).toString() else source))
            player.isLooping = Player.loop
            player.setVolume(Player.volume, Player.volume)
            player.setOnCompletionListener { onCompleted() }
            // prepare is synchronous and, for URLs, waits on the network, so callers run on the IO
            // dispatcher.
            player.prepare()
            player.start()
        } catch (e: Exception) {
            // The half-built player is freed and the error rethrown, so Player keeps no reference
            // to it.
            player.release()
            throw e
        }
        Player.player = player
        Player.source = source
        Player.state = "playing"
    }

    private fun onCompleted() {
        val index = Player.queueIndex
        // With a queue of 3 at index 1, completion moves to index 2; at index 2 the state becomes
        // completed. A looping player does not report completion.
        if (index != null && index + 1 < Player.queue.size) {
            Player.queueIndex = index + 1
            runCatching { start(Player.queue[index + 1]) }.onFailure { Player.state = "error" }
        } else Player.state = "completed"
    }

    private suspend fun run(tool: AITool, block: () -> String): ToolResult =
            withContext(Dispatchers.IO) {
                // One lock for every call keeps each block's changes and the snapshot after it
                // consistent.
                synchronized(Player) {
                    tool.guarded { tool.ok(snapshot(block())) }
                }
            }

    suspend fun play(tool: AITool): ToolResult = run(tool) {
        Player.loop = tool.boolParam("loop")
        tool.param("volume")?.toFloatOrNull()?.let { Player.volume = it.coerceIn(0f, 1f) }
        // Clearing the queue stops onCompleted from advancing into an old queue after this single
        // track.
        Player.queue = emptyList()
        Player.queueIndex = null
        start(tool.required("source"))
        "Playing"
    }

    /** sources: a JSON array (or comma-separated list) of files or URLs. */
    suspend fun playQueue(tool: AITool): ToolResult = run(tool) {
        val raw = tool.required("sources").trim()
        // A leading [ means a JSON array; otherwise "a.mp3, ,b.mp3" splits into a.mp3 and b.mp3,
        // and blank entries are dropped.
        val sources = if (raw.startsWith("[")) JSONArray(raw).let { a -> List(a.length()) { a.getString(it) } } else raw.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (sources.isEmpty()) throw MissingParameterException("sources")
        // Looping is turned off so each track completes and the queue can advance.
        Player.loop = false
        Player.queue = sources
        // start_index 5 with 2 sources starts at 1, and -1 starts at 0; the empty check above
        // keeps the upper bound at 0 or more.
        val start = (tool.intParam("start_index") ?: 0).coerceIn(0, sources.size - 1)
        Player.queueIndex = start
        start(sources[start])
        "Playing queue of ${sources.size}"
    }

    suspend fun pause(tool: AITool): ToolResult = run(tool) {
        val p = Player.player ?: throw IllegalStateException("Nothing is playing")
        // state becomes paused even if the track had already ended.
        if (p.isPlaying) p.pause()
        Player.state = "paused"
        "Paused"
    }

    suspend fun resume(tool: AITool): ToolResult = run(tool) {
        val p = Player.player ?: throw IllegalStateException("Nothing to resume")
        p.start()
        Player.state = "playing"
        "Resumed"
    }

    suspend fun seek(tool: AITool): ToolResult = run(tool) {
        val p = Player.player ?: throw IllegalStateException("Nothing is playing")
        // A non-numeric position_ms throws from toInt.
        val position = tool.required("position_ms").toInt()
        p.seekTo(position)
        "Moved to ${position}ms"
    }

    suspend fun stop(tool: AITool): ToolResult = run(tool) {
        release()
        Player.state = "stopped"
        Player.queueIndex = null
        Player.queue = emptyList()
        "Stopped"
    }

    suspend fun setVolume(tool: AITool): ToolResult = run(tool) {
        // The volume is also stored in Player, so later tracks start at it; 1.5 becomes 1.0.
        val v = tool.required("volume").toFloat().coerceIn(0f, 1f)
        Player.volume = v
        Player.player?.setVolume(v, v)
        "Volume set to $v"
    }

    suspend fun status(tool: AITool): ToolResult = run(tool) { "Status" }
}
