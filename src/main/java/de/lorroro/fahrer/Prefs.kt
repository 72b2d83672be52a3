/*
 * Keeps login, vehicle and tracking settings in one private SharedPreferences file. Each setter
 * writes asynchronously via apply, and unset strings read as empty.
 */
package de.lorroro.fahrer

import android.content.Context
import android.content.SharedPreferences

class Prefs(context: Context) {
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences("lorroro", Context.MODE_PRIVATE)

    var serverUrl: String
        get() = prefs.getString("server", "") ?: ""
        set(v) = prefs.edit().putString("server", v).apply()

    var token: String
        get() = prefs.getString("token", "") ?: ""
        set(v) = prefs.edit().putString("token", v).apply()

    /** Beim ersten Verbinden gelernter Zertifikat-Fingerabdruck (siehe [CertPinning]). */
    var pin: String
        get() = prefs.getString("pin", "") ?: ""
        set(v) = prefs.edit().putString("pin", v).apply()

    /** Fahrzeug, das dieses Geraet tracken soll */
    var plate: String
        get() = prefs.getString("plate", "") ?: ""
        set(v) = prefs.edit().putString("plate", v).apply()

    var driver: String
        get() = prefs.getString("driver", "") ?: ""
        set(v) = prefs.edit().putString("driver", v).apply()

    /** Wunsch des Fahrers, ob Tracking laufen soll */
    var trackingWanted: Boolean
        get() = prefs.getBoolean("tracking", false)
        set(v) = prefs.edit().putBoolean("tracking", v).apply()

    /**
     * Both the token and the server URL must be non-empty; signOut clears the token, so afterwards
     * this is false.
     */
    val isLoggedIn: Boolean get() = token.isNotEmpty() && serverUrl.isNotEmpty()

    fun signOut() {
        // Server URL, PIN and driver stay stored; only token and plate are removed, and tracking
        // is switched off, all in one edit.
        prefs.edit().remove("token").remove("plate").putBoolean("tracking", false).apply()
    }
}
