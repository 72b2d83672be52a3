/*
 * Runs the client against the in-process stub server over HTTPS. The first test walks the whole
 * driver flow: pairing learns the certificate pin, login gives a token, me() answers, and tracking
 * and positions reach the server's output until logout invalidates the token. The second test
 * checks that a server error keeps its status and message, and that a wrong pin gives
 * CERT_CHANGED.
 */
package de.lorroro.fahrer

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LorroroApiTest {
    private val url get() = Geo.normalizeServerUrl(address + "fahrer/")

    @Test
    fun pairsListsSignsInSendsAndSignsOut() = runBlocking {
        // The stub serves under /api/driver/, so the path the driver typed is dropped and https is
        // added.
        assertEquals("https://localhost:${server.port()}", url)
        val pairing = LorroroApi(url, pairing = true)
        assertEquals(listOf(1L, 2L), pairing.vehicles("TEAM42").map { it.id })
        val pin = pairing.learnedPin
        val (token, plate, driver) = LorroroApi(url, pin = pin).login("TEAM42", 2, "Anna")
        assertEquals("B-LR 202" to "Anna", plate to driver)
        val api = LorroroApi(url, token, pin)
        assertEquals("B-LR 202" to "Anna", api.me())
        // The stub prints a line for each tracking change and each stored point, which the asserts
        // below search.
        val out = printed {
            runBlocking {
                api.setTracking(true)
                api.sendPositions(listOf(Point(1000, 52.52, 13.405, 4.5f, 12.5f, 90.5f, 80, true)))
            }
        }
        assertTrue(out, "tracking=true" in out)
        assertTrue(out, "ts=1000 lat=52.52 lng=13.405 acc=4.5 speed=12.5 heading=90.5 battery=80 charging=true" in out)
        api.logout()
        assertEquals(401, failure { api.me() }.status)
    }

    @Test
    fun errorsCarryTheServersMessageOrTheCertificateCheck() {
        val wrongCode = failure { LorroroApi(url, pairing = true).vehicles("FALSCH") }
        assertEquals(403 to "Unbekannter Team-Code.", wrongCode.status to wrongCode.message)
        // A pin that does not match the stub's certificate fails before any HTTP status exists, so
        // the special status is reported instead.
        assertEquals(LorroroApi.CERT_CHANGED, failure { LorroroApi(url, pin = "AB:CD").vehicles("TEAM42") }.status)
    }
}
