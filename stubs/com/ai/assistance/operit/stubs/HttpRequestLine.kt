package com.ai.assistance.operit.stubs

// Part of the stand-in servers in stubs/ (not the app): they read a request's head from the socket's
// bytes with this, so that the body after it can be read as Content-Length bytes.

import java.io.ByteArrayOutputStream
import java.io.InputStream

/** One line (UTF-8, ended by LF or CRLF) of an HTTP request's head; null at the end of the stream. */
fun InputStream.readHttpLine(): String? {
    val line = ByteArrayOutputStream()
    while (true) {
        val b = read()
        if (b < 0) return if (line.size() == 0) null else line.toString(Charsets.UTF_8)
        if (b == '\n'.code) return line.toString(Charsets.UTF_8).removeSuffix("\r")
        line.write(b)
    }
}
