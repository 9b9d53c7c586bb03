/*
 * Supplies an executor that runs the ffmpeg binary with -version and returns its combined output,
 * exit code and elapsed milliseconds as an FFmpegResultData.
 */
package com.ai.assistance.operit.core.tools.defaultTool

import com.ai.assistance.operit.core.tools.FFmpegResultData
import com.ai.assistance.operit.core.tools.ToolExecutor
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.core.tools.defaultTool.standard.fail
import com.ai.assistance.operit.core.tools.defaultTool.standard.ok
import java.util.concurrent.TimeUnit

/** Hands out the executors of tools that run outside the standard tool classes. */
object ToolGetter {
    /** Reports the FFmpeg build available to the app (the ffmpeg binary on the path). */
    fun getFFmpegInfoToolExecutor(): ToolExecutor =
            object : ToolExecutor {
                override fun invoke(tool: AITool): ToolResult {
                    val started = System.currentTimeMillis()
                    return try {
                        // Merging stderr into stdout lets the single read below capture everything
                        // ffmpeg prints.
                        val process = ProcessBuilder("ffmpeg", "-hide_banner", "-version").redirectErrorStream(true).start()
                        // readText returns only once the process closes its output, so the timed
                        // wait below starts after the stream has ended.
                        val output = process.inputStream.bufferedReader().readText()
                        process.waitFor(10, TimeUnit.SECONDS)
                        // If the process is still running after the ten-second wait, exitValue
                        // throws, and the catch turns that into a failure result just as it does
                        // when the binary cannot be started.
                        val code = process.exitValue()
                        val result = FFmpegResultData("ffmpeg -version", code, output, System.currentTimeMillis() - started)
                        // A nonzero exit still returns the collected output and timing, but it is
                        // marked as failed with the code in the message.
                        if (code == 0) tool.ok(result) else ToolResult(tool.name, false, result, "ffmpeg exited with $code")
                    } catch (e: Exception) {
                        tool.fail("FFmpeg is not available: ${e.message}")
                    }
                }
            }
}
