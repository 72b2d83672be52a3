package de.lorroro.fahrer

import android.os.Looper
import de.lorroro.fahrer.databinding.ActivityMainBinding
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertThrows
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.LorroroServer

/** The stubs/ server on a free port, one per test run. */
val server: LorroroServer by lazy { LorroroServer(0, Path.of("stubs/team.json")) }

/** Its address as a driver types it. */
val address get() = "localhost:${server.port()}/"

fun launch(): Pair<MainActivity, ActivityMainBinding> =
    Robolectric.buildActivity(MainActivity::class.java).setup().get().let { it to ActivityMainBinding.bind(it.findViewById(R.id.root)) }

/** Connects with [code], chooses the second vehicle and signs in, as a driver does. */
fun signIn(code: String = "TEAM42"): Pair<MainActivity, ActivityMainBinding> {
    val (activity, b) = launch()
    b.inputServer.setText(address)
    b.inputDriver.setText("Anna")
    b.inputCode.setText(code)
    b.buttonConnect.performClick()
    waitFor { b.stepVehicle.isShown || b.connectError.isShown }
    if (b.stepVehicle.isShown) {
        b.vehicleGroup.getChildAt(1).performClick()
        b.buttonLogin.performClick()
        waitFor { b.stepTrack.isShown }
    }
    return activity to b
}

/** The [ApiException] that [block] must throw. */
fun failure(block: suspend () -> Unit): ApiException = assertThrows(ApiException::class.java) { runBlocking { block() } }

/** Runs the main looper until [done] holds; network calls finish on other threads. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out: " + TrackingState.status.value }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** What the server prints to standard output while [block] runs; [block] may read it so far. */
fun printed(block: (soFar: () -> String) -> Unit): String {
    val old = System.out
    val out = ByteArrayOutputStream()
    System.setOut(PrintStream(out, true))
    try {
        block { out.toString() }
    } finally {
        System.setOut(old)
    }
    return out.toString()
}
