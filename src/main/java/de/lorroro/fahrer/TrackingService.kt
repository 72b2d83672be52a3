/*
 * A foreground service turns GPS fixes into points, queues the ones worth keeping and sends the
 * queue to the server in batches. onStartCommand checks the location permission, posts the
 * notification, registers the GPS listener once and starts a send. Each fix updates the display;
 * Geo.shouldRecord, measured against the last queued point, decides whether the fix is queued and
 * a send triggered. A single send coroutine drains the queue, and a batch leaves the queue only
 * after the server took it. Every change is published to TrackingState.status, which MainActivity
 * renders, and problem carries the current fault.
 */
package de.lorroro.fahrer

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Vordergrund-Dienst: nimmt GPS-Fixes auf, puffert sie in der [PositionQueue]
 * und sendet sie stapelweise; der Zustand steht in [TrackingState].
 */
class TrackingService : Service(), LocationListener {
    /**
     * Location callbacks come on the main looper and the scope dispatches on the main thread, so
     * these fields are read and written on one thread.
     */
    private val scope = MainScope()
    private lateinit var prefs: Prefs
    private lateinit var queue: PositionQueue
    private lateinit var locations: LocationManager
    /**
     * Repeated starts must not register the listener twice.
     */
    private var listening = false
    private var sending: Job? = null
    /**
     * lastFix follows every fix for display, while lastRecorded is only the last queued point, the
     * baseline for shouldRecord.
     */
    private var lastRecorded: Point? = null
    private var lastFix: Point? = null
    private var lastSent = 0L
    private var problem: Problem? = null

    override fun onCreate() {
        super.onCreate()
        prefs = Prefs(this)
        queue = PositionQueue(this)
        locations = getSystemService(LocationManager::class.java)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            problem = Problem.NO_PERMISSION
            publishStopped()
            stopSelf()
            // Without permission the service must not be recreated by the system.
            return START_NOT_STICKY
        }
        startForeground(NOTIFICATION_ID, notification())
        if (!listening) {
            listening = true
            // GPS_OFF is set at start when the provider is disabled; a later fix or
            // onProviderEnabled clears it.
            problem = if (locations.isProviderEnabled(LocationManager.GPS_PROVIDER)) null else Problem.GPS_OFF
            // Minimum distance 0 leaves all filtering to Geo.shouldRecord.
            locations.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL_MS, 0f, this, Looper.getMainLooper())
        }
        publish()
        // Each start, including the activity's retry, tries to send whatever is queued.
        send()
        return START_STICKY
    }

    override fun onDestroy() {
        locations.removeUpdates(this)
        // Cancelling ends a send in flight before removeUpTo, so its batch stays queued;
        // publishStopped still reads queue.count(), so the queue is closed last.
        scope.cancel()
        publishStopped()
        queue.close()
        super.onDestroy()
    }

    override fun onLocationChanged(location: Location) {
        val (battery, charging) = Battery.read(this)
        val p = Point(
            location.time, location.latitude, location.longitude,
            if (location.hasAccuracy()) location.accuracy else null,
            if (location.hasSpeed()) location.speed else null,
            if (location.hasBearing()) location.bearing else null,
            battery, charging,
        )
        lastFix = p
        // A fix proves GPS works, so a GPS_OFF problem is cleared.
        if (problem == Problem.GPS_OFF) problem = null
        if (Geo.shouldRecord(lastRecorded, p)) {
            queue.add(p)
            lastRecorded = p
            // If a send is already running this returns at once, but that loop peeks again and
            // picks up the new point.
            send()
        }
        publish()
    }

    override fun onProviderEnabled(provider: String) {
        if (problem == Problem.GPS_OFF) problem = null
        publish()
    }

    override fun onProviderDisabled(provider: String) {
        problem = Problem.GPS_OFF
        publish()
    }

    /** Sendet die Warteschlange in Stapeln; ein Stapel wird erst nach Erfolg entfernt. */
    private fun send() {
        // Only one send loop runs at a time.
        if (sending?.isActive == true) return
        sending = scope.launch {
            try {
                while (true) {
                    val (points, lastId) = queue.peek(BATCH)
                    if (points.isEmpty()) break
                    // A fresh client per batch means a changed address or token applies from the
                    // next batch. With 120 points queued, the batches hold 50, 50 and 20.
                    LorroroApi(prefs.serverUrl, prefs.token, prefs.pin).sendPositions(points)
                    queue.removeUpTo(lastId)
                    lastSent = System.currentTimeMillis()
                    // Success clears only the server-side problems, never GPS_OFF.
                    if (problem == Problem.SERVER || problem == Problem.SIGNED_OUT) problem = null
                    publish()
                }
            } catch (e: ApiException) {
                // The loop ends on the first failure and the batch stays queued; the next queued
                // fix or a new start sends again.
                problem = if (e.status == 401) Problem.SIGNED_OUT else Problem.SERVER
                TrackingState.serverError = e.message.orEmpty()
                publish()
            }
        }
    }

    private fun publish() {
        TrackingState.status.value = TrackingStatus(true, lastFix, lastSent, queue.count(), problem)
    }

    /** Gestoppt: nur die Warteschlange und eine fehlende Berechtigung bleiben sichtbar. */
    private fun publishStopped() {
        // Any other field keeps the TrackingStatus default; a problem other than NO_PERMISSION is
        // dropped.
        TrackingState.status.value = TrackingStatus(
            queued = queue.count(),
            problem = problem.takeIf { it == Problem.NO_PERMISSION },
        )
    }

    private fun notification(): Notification {
        // Tapping the notification opens MainActivity; apps targeting Android 12 or later must
        // state whether a PendingIntent is mutable.
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE,
        )
        return Notification.Builder(this, LorroroApp.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Position von ${prefs.plate} wird übertragen")
            .setContentIntent(open)
            .setOngoing(true)
            .build()
    }

    private companion object {
        const val NOTIFICATION_ID = 1
        /**
         * Requested GPS interval; TrackingServiceTest advances the clock by 6 s between fixes to
         * get past it.
         */
        const val INTERVAL_MS = 5_000L
        const val BATCH = 50
    }
}
