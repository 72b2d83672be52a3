/*
 * A driver signs in through three screens (connect, vehicle choice, tracking), and one of them is
 * visible at a time. onCreate wires the buttons and either resumes a stored login or shows the
 * connect form. Each server call runs in a coroutine on the main scope; an ApiException becomes a
 * message under the form, and a success is stored in Prefs before the next screen appears. Between
 * onStart and onStop every TrackingState status is rendered. The toggle and the fix button start
 * or stop TrackingService and keep the server's tracking flag in step.
 */
package de.lorroro.fahrer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import de.lorroro.fahrer.databinding.ActivityMainBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Verbinden, Fahrzeug wählen, anmelden und Tracking schalten. */
class MainActivity : Activity() {
    private lateinit var b: ActivityMainBinding
    private lateinit var prefs: Prefs
    /**
     * MainScope dispatches on the main thread, so the launched blocks below may touch views
     * directly; onDestroy cancels it, which also ends any request still pending.
     */
    private val scope = MainScope()
    private var statusJob: Job? = null

    /** Team-Code der letzten Verbindung; leer nach einem Neustart. */
    private var code = ""

    /** Hinweis ohne Tracking-Problem, z. B. ein geändertes Zertifikat. */
    private var notice: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityMainBinding.inflate(layoutInflater)
        setContentView(b.root)
        prefs = Prefs(this)
        b.buttonConnect.setOnClickListener { connect() }
        b.buttonLogin.setOnClickListener { login() }
        // The vehicle list and the team code are only filled by connect(), so after a restart that
        // went straight to tracking there is nothing to choose, and Back goes to the connect form
        // instead.
        b.buttonBack.setOnClickListener { show(if (code.isEmpty()) b.stepConnect else b.stepVehicle) }
        b.buttonLogout.setOnClickListener { logout() }
        // The tap inverts the stored wish, not whether the service is running, so the toggle still
        // switches off after the service stopped itself.
        b.toggle.setOnClickListener { switchTracking(!prefs.trackingWanted) }
        b.buttonFix.setOnClickListener { fix() }
        // With a stored login the tracking screen appears at once and the server is asked
        // afterwards; otherwise the connect form is prefilled from Prefs.
        if (prefs.isLoggedIn) resume() else showConnect()
    }

    override fun onStart() {
        super.onStart()
        // onStop cancels this collector, so a stopped activity never updates its views; the next
        // onStart subscribes again.
        statusJob = scope.launch { TrackingState.status.collect { render(it) } }
    }

    override fun onStop() {
        statusJob?.cancel()
        super.onStop()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * A new client is built from Prefs on each call, so calls made after login or after a new pin
     * use the stored token and pin.
     */
    private fun api() = LorroroApi(prefs.serverUrl, prefs.token, prefs.pin)

    private fun show(step: View) {
        for (s in listOf(b.stepConnect, b.stepVehicle, b.stepTrack)) s.visibility = if (s == step) View.VISIBLE else View.GONE
        b.textDriver.text = "Fahrer: ${prefs.driver}"
        b.textDriver.visibility = if (step == b.stepConnect) View.GONE else View.VISIBLE
    }

    private fun showError(view: TextView, text: String?) {
        view.text = text
        // A null or empty text hides the view, so passing null clears an earlier message.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun showConnect() {
        b.inputServer.setText(prefs.serverUrl)
        b.inputDriver.setText(prefs.driver)
        show(b.stepConnect)
    }

    private fun connect() {
        val url = Geo.normalizeServerUrl(b.inputServer.text.toString())
        val driver = b.inputDriver.text.toString().trim()
        val teamCode = b.inputCode.text.toString().trim()
        if (url.isEmpty() || driver.isEmpty() || teamCode.isEmpty())
            return showError(b.connectError, "Bitte Serveradresse, Namen und Team-Code eingeben.")
        showError(b.connectError, null)
        // The button stays disabled while the request runs, which blocks a second connect; the
        // finally block enables it again on success and on failure.
        b.buttonConnect.isEnabled = false
        scope.launch {
            try {
                // The pin stored so far is passed in; after the call a non-empty learnedPin
                // replaces it.
                val api = LorroroApi(url, pin = prefs.pin, pairing = true)
                val vehicles = api.vehicles(teamCode)
                // Prefs are written only after vehicles() returned, so a wrong team code leaves
                // the server address, driver and pin as they were.
                prefs.serverUrl = url
                prefs.driver = driver
                if (api.learnedPin.isNotEmpty()) prefs.pin = api.learnedPin
                code = teamCode
                // Old radio buttons are removed so that connecting again does not list vehicles
                // twice.
                b.vehicleGroup.removeAllViews()
                vehicles.forEach { v ->
                    b.vehicleGroup.addView(RadioButton(this@MainActivity).apply {
                        // login() finds the choice through checkedRadioButtonId, so each button
                        // needs its own id.
                        id = View.generateViewId()
                        text = if (v.name.isEmpty()) v.plate else "${v.plate} · ${v.name}"
                        // The tag carries the vehicle id, which login() casts back to Long.
                        tag = v.id
                    })
                }
                b.noVehicles.visibility = if (vehicles.isEmpty()) View.VISIBLE else View.GONE
                showError(b.vehicleError, null)
                show(b.stepVehicle)
            } catch (e: ApiException) {
                showError(b.connectError, e.message)
            } finally {
                b.buttonConnect.isEnabled = true
            }
        }
    }

    private fun login() {
        // With no button checked the group reports View.NO_ID, findViewById gives null, and the
        // error is shown instead of a request.
        val chosen = b.vehicleGroup.findViewById<RadioButton>(b.vehicleGroup.checkedRadioButtonId)
            ?: return showError(b.vehicleError, "Bitte ein Fahrzeug wählen.")
        showError(b.vehicleError, null)
        b.buttonLogin.isEnabled = false
        scope.launch {
            try {
                // The server's plate and driver name replace the stored ones, so the screen shows
                // what the server accepted.
                val (token, plate, driver) = api().login(code, chosen.tag as Long, prefs.driver)
                prefs.token = token
                prefs.plate = plate
                prefs.driver = driver
                showTrack()
            } catch (e: ApiException) {
                showError(b.vehicleError, e.message)
            } finally {
                b.buttonLogin.isEnabled = true
            }
        }
    }

    private fun showTrack() {
        b.textPlate.text = prefs.plate
        show(b.stepTrack)
        render(TrackingState.status.value)
    }

    /**
     * Tracking restarts before the server has answered; me() only refreshes plate and driver. A
     * 401 signs out, a changed certificate shows a notice, and any other error keeps the stored
     * values.
     */
    private fun resume() {
        showTrack()
        if (prefs.trackingWanted) startTracking()
        scope.launch {
            try {
                val (plate, driver) = api().me()
                prefs.plate = plate
                prefs.driver = driver
                showTrack()
            } catch (e: ApiException) {
                when (e.status) {
                    401 -> signedOut()
                    // The notice only appears while the service reports no problem, because render
                    // shows it in the null branch alone.
                    LorroroApi.CERT_CHANGED -> { notice = e.message; render(TrackingState.status.value) }
                }
            }
        }
    }

    private fun logout() {
        scope.launch {
            try {
                api().logout()
            } catch (_: ApiException) {
                // Auch ohne Server abmelden; der Token verfällt dort.
            }
            // Local sign-out happens whether or not the server call succeeded.
            signedOut()
        }
    }

    private fun signedOut() {
        stopTracking()
        prefs.signOut()
        notice = null
        showConnect()
    }

    private fun startTracking() {
        // TrackingService calls startForeground in onStartCommand once it has the location
        // permission.
        startForegroundService(Intent(this, TrackingService::class.java))
    }

    private fun stopTracking() {
        stopService(Intent(this, TrackingService::class.java))
    }

    /**
     * Prefs and the service change first and the screen follows at once; the server is told
     * afterwards, and only a 401 is acted on, so other failures keep the local choice.
     */
    private fun switchTracking(on: Boolean) {
        prefs.trackingWanted = on
        if (on) startTracking() else stopTracking()
        render(TrackingState.status.value)
        scope.launch {
            try {
                api().setTracking(on)
            } catch (e: ApiException) {
                if (e.status == 401) signedOut()
            }
        }
    }

    private fun render(s: TrackingStatus) {
        // The toggle shows the stored wish, while the status lines come from the service.
        val on = prefs.trackingWanted
        b.ring.setBackgroundResource(if (on) R.drawable.bg_toggle_on else R.drawable.bg_toggle_off)
        b.toggleLabel.text = if (on) "Tracking an" else "Tracking aus"
        b.toggleSub.text = if (on) "Tippen zum Beenden" else "Tippen zum Starten"
        val fix = s.lastFix
        b.statusGps.text = "GPS: " + when {
            // Locale.GERMANY gives a decimal comma; an accuracy of 12.3 m shows as " (±12 m)".
            fix != null -> String.format(Locale.GERMANY, "%.5f, %.5f", fix.lat, fix.lng) +
                (fix.acc?.let { String.format(Locale.GERMANY, " (±%.0f m)", it) } ?: "")
            s.running -> "warte auf Position …"
            else -> "–"
        }
        // Location speed is in m/s, so 12.5 m/s times 3.6 shows as "45 km/h".
        b.statusSpeed.text = "Tempo: " + (fix?.speed?.let { String.format(Locale.GERMANY, "%.0f km/h", it * 3.6f) } ?: "–")
        b.statusQueue.text = "Warteschlange: ${s.queued} Punkte"
        // A lastSent of 0 means nothing has been sent yet; otherwise the millisecond time is shown
        // as local HH:mm:ss.
        b.statusSent.text = "Zuletzt gesendet: " +
            if (s.lastSent == 0L) "noch nie" else SimpleDateFormat("HH:mm:ss", Locale.GERMANY).format(Date(s.lastSent))
        val (text, action) = when (s.problem) {
            Problem.NO_PERMISSION -> "Die App darf den Standort nicht verwenden." to "Standort erlauben"
            Problem.GPS_OFF -> "GPS ist ausgeschaltet." to "Standort-Einstellungen öffnen"
            Problem.SIGNED_OUT -> "Die Anmeldung ist nicht mehr gültig." to "Neu anmelden"
            Problem.SERVER -> "Senden fehlgeschlagen: ${TrackingState.serverError}" to "Erneut senden"
            // Without a tracking problem the notice, if any, is shown with no fix button.
            null -> notice to null
        }
        showError(b.message, text)
        b.buttonFix.text = action
        b.buttonFix.visibility = if (action == null) View.GONE else View.VISIBLE
    }

    private fun fix() {
        when (TrackingState.status.value.problem) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so it is requested
            // there alone.
            Problem.NO_PERMISSION -> requestPermissions(
                if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
                else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_LOCATION,
            )
            Problem.GPS_OFF -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            Problem.SIGNED_OUT -> signedOut()
            // Starting the service again makes onStartCommand call send(), which retries the
            // queued points.
            Problem.SERVER -> startTracking()
            null -> Unit
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Whatever the answer, the service is started again when tracking is wanted; the service
        // checks the permission itself and reports NO_PERMISSION again if it was denied.
        if (requestCode == REQUEST_LOCATION && prefs.trackingWanted) startTracking()
    }

    private companion object {
        const val REQUEST_LOCATION = 1
    }
}
