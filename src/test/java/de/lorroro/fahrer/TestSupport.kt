package de.lorroro.fahrer

import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import org.robolectric.Shadows.shadowOf
import stubs.LorroroServer

/** Starts the stubs/ server on a free port and gives its address as a driver would type it. */
fun startServer(): LorroroServer = LorroroServer(0, Path.of("stubs/team.json"))

fun LorroroServer.address() = "localhost:${port()}"

/** Runs the main looper until [done] holds; network calls finish on other threads. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** What the server prints to standard output while [block] runs. */
fun printed(block: () -> Unit): String {
    val old = System.out
    val out = ByteArrayOutputStream()
    System.setOut(PrintStream(out, true))
    try {
        block()
    } finally {
        System.setOut(old)
    }
    return out.toString()
}
