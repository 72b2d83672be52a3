/*
 * Tests the service with Robolectric's location shadow and the stub server. reset() grants
 * permission, turns GPS on and sets a battery state. switchOn signs in, flips the toggle and runs
 * the service from the intent the activity asked for. fix feeds GPS positions and waitFor polls
 * TrackingState until the expected status appears. The tests cover which fixes reach the server,
 * queueing while the server is unreachable and the retry, the fix button for each problem, and
 * switching off.
 */
package de.lorroro.fahrer

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Looper
import android.provider.Settings
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = Prefs(app)
    /**
     * The shadow lets tests enable or disable the provider and inject locations.
     */
    private val gps = shadowOf(app.getSystemService(LocationManager::class.java))

    @Before
    fun reset() {
        // A default status first, so that an earlier published value cannot satisfy a waitFor.
        TrackingState.status.value = TrackingStatus()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        gps.setLocationEnabled(true)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // This sticky battery broadcast becomes battery=45 charging=true in the server's lines.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB))
    }

    /** Signs in, switches the toggle on and starts the service that it asked for. */
    private fun switchOn() = signIn().second.also { b ->
        b.toggle.performClick()
        // Robolectric only records the activity's service start, so the service is built from that
        // intent and started here.
        assertTrue(prefs.trackingWanted)
    }.let { it to Robolectric.buildService(TrackingService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1) }

    private val t0 = System.currentTimeMillis()

    /** A fix [dt] ms after t0; the clock moves past the service's update interval first. */
    private fun fix(dt: Long, lat: Double, acc: Float) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            time = t0 + dt; latitude = lat; longitude = 13.405; accuracy = acc; speed = 12.5f; bearing = 90.5f
        })
    }

    private val status get() = TrackingState.status.value

    @Test
    fun keptFixesReachTheServerWithAllFields() {
        val out = printed {
            switchOn()
            fix(0, 52.52, 4.5f)
            fix(1000, 52.52001, 4.5f) // 1 m and 1 s later
            fix(40_000, 52.6, 150f) // too inaccurate
            // Waits until a send happened and the queue is empty.
            waitFor { status.lastSent > 0 && status.queued == 0 }
        }
        assertTrue(out, "ts=$t0 lat=52.52 lng=13.405 acc=4.5 speed=12.5 heading=90.5 battery=45 charging=true" in out)
        // The second fix is too close to the first and the third is too inaccurate, so neither
        // reaches the server.
        assertFalse(out, "ts=${t0 + 1000}" in out || "ts=${t0 + 40_000}" in out)
    }

    @Test
    fun pointsWaitWhileTheServerIsDownAndFollowOnRetry() {
        val (b, service) = switchOn()
        val url = prefs.serverUrl
        // Nothing listens on port 1, so the send fails and the point stays queued.
        prefs.serverUrl = "https://localhost:1"
        fix(0, 52.52, 4.5f)
        waitFor { status.problem == Problem.SERVER }
        assertEquals(1, status.queued)
        assertTrue(b.message.text.contains(TrackingState.serverError))
        prefs.serverUrl = url
        val out = printed {
            b.buttonFix.performClick()
            // The fix button only records a service start, so the test delivers it to the running
            // service to trigger the retry.
            service.startCommand(0, 2)
            waitFor { status.queued == 0 && status.problem == null }
        }
        assertTrue(out, "ts=$t0" in out)
    }

    @Test
    fun eachProblemShowsItsFix() {
        val (b, service) = switchOn()
        // Disabling the provider reaches onProviderDisabled, which reports GPS_OFF.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        waitFor { status.problem == Problem.GPS_OFF }
        b.buttonFix.performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)

        runBlocking { LorroroApi(prefs.serverUrl, prefs.token, prefs.pin).logout() }
        // The next queued fix triggers a send, which the server refuses with 401.
        fix(0, 52.52, 4.5f)
        waitFor { status.problem == Problem.SIGNED_OUT }
        b.buttonFix.performClick()
        assertTrue(b.stepConnect.isShown)
        service.destroy()

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A service without the location permission reports NO_PERMISSION and stops itself; a
        // newly launched activity then offers the permission request.
        Robolectric.buildService(TrackingService::class.java).create().startCommand(0, 1)
        waitFor { status.problem == Problem.NO_PERMISSION }
        val (activity, again) = launch()
        again.buttonFix.performClick()
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun switchingOffStopsTheService() {
        val (b, _) = switchOn()
        printed { soFar ->
            b.toggle.performClick()
            // The server prints tracking=false once the activity has reported the switch.
            waitFor { "tracking=false" in soFar() }
        }
        assertEquals(TrackingService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertFalse(prefs.trackingWanted)
    }
}
