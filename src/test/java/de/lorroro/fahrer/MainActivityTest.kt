/*
 * Drives MainActivity through its screens against the stub server, using TestSupport's signIn and
 * launch. It checks what ends up on screen and in Prefs after sign-in, a wrong team code, an empty
 * address, a restart with and without a valid token, sign-out and the Back button. Server answers
 * arrive on other threads, so the tests poll with waitFor.
 */
package de.lorroro.fahrer

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reads the values the activity stored, so the tests can assert on them directly.
     */
    private val prefs = Prefs(app)

    @Test
    fun connectChooseVehicleAndSignIn() {
        val (_, b) = signIn()
        assertEquals("B-LR 202", b.textPlate.text.toString())
        assertTrue(b.textDriver.text.contains("Anna"))
        assertEquals("https://localhost:${server.port()}", prefs.serverUrl)
        assertTrue(prefs.pin.isNotEmpty())
    }

    @Test
    fun wrongCodeShowsServerMessageAndStoresNothing() {
        val (_, b) = signIn(code = "FALSCH")
        assertEquals("Unbekannter Team-Code.", b.connectError.text.toString())
        // Nothing was saved before in this test, so an empty address shows that connect() failed
        // before writing Prefs.
        assertEquals("", prefs.serverUrl)
    }

    @Test
    fun emptyAddressShowsError() {
        val (_, b) = launch()
        b.inputDriver.setText("Anna")
        b.inputCode.setText("TEAM42")
        b.buttonConnect.performClick()
        assertTrue(b.connectError.isShown)
        // The empty address stops connect() before any request, so no waiting is needed.
        assertFalse(b.stepVehicle.isShown)
    }

    @Test
    fun restartResumesSignedInUntilTheTokenEnds() {
        signIn()
        // Set after signIn so the next launch resumes with tracking wanted and starts the service.
        prefs.trackingWanted = true
        val (_, b) = launch()
        assertTrue(b.stepTrack.isShown)
        assertEquals(TrackingService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        // The token is invalidated behind the activity's back, so the next launch's me() gets a
        // 401 and signs out.
        runBlocking { LorroroApi(prefs.serverUrl, prefs.token, prefs.pin).logout() }
        val (_, again) = launch()
        waitFor { again.stepConnect.isShown }
        assertFalse(prefs.isLoggedIn)
    }

    @Test
    fun signOutReturnsToConnectKeepingAddressAndDriver() {
        val (_, b) = signIn()
        val token = prefs.token
        b.buttonLogout.performClick()
        waitFor { b.stepConnect.isShown }
        assertEquals(prefs.serverUrl, b.inputServer.text.toString())
        assertEquals("Anna", b.inputDriver.text.toString())
        // The old token no longer works on the server.
        assertEquals(401, failure { LorroroApi(prefs.serverUrl, token, prefs.pin).me() }.status)
    }

    @Test
    fun backReturnsToVehicleChoice() {
        val (_, b) = signIn()
        b.buttonBack.performClick()
        assertTrue(b.stepVehicle.isShown)
        // Both buttons from the earlier connect stay, because only connect() rebuilds the list.
        assertEquals(2, b.vehicleGroup.childCount)
    }
}
