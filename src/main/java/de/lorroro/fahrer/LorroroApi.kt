package de.lorroro.fahrer

import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Dünner HTTPS-Client für die /api/driver/-Endpunkte, mit
 * Zertifikat-Pinning (siehe [CertPinning]).
 */
class LorroroApi(
    private val baseUrl: String,
    private val token: String = "",
    pin: String = "",
    /** Pairing-Modus für den [CertPinning.PinningTrustManager]. */
    pairing: Boolean = false,
) {
    private val json = "application/json; charset=utf-8".toMediaType()
    private val trust = CertPinning.PinningTrustManager(pin, pairing)
    val learnedPin: String get() = trust.learned

    private val client: OkHttpClient = baseClient.newBuilder()
        .sslSocketFactory(trust.sslSocketFactory(), trust)
        .hostnameVerifier(trust.hostnameVerifier)
        .build()

    /** Liefert das JSONObject der Antwort. Wirft [ApiException] bei Nicht-2xx. */
    private suspend fun call(path: String, body: JSONObject? = null): JSONObject = withContext(Dispatchers.IO) {
        val req = Request.Builder().url("$baseUrl$path").apply {
            if (token.isNotEmpty()) header("Authorization", "Bearer $token")
            if (body != null) post(body.toString().toRequestBody(json)) else get()
        }.build()
        try {
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                val obj = runCatching { JSONObject(text) }.getOrElse { JSONObject() }
                if (!resp.isSuccessful)
                    throw ApiException(resp.code, obj.optString("error").ifEmpty { "Fehler ${resp.code}" })
                obj
            }
        } catch (e: ApiException) {
            throw e
        } catch (e: SSLException) {
            // Zertifikat-Pinning hat (bewusst, sicherheitsrelevant) abgelehnt
            if (trust.lastDecision == CertPinning.Decision.REJECT)
                throw ApiException(
                    CERT_CHANGED,
                    "Das Sicherheitszertifikat des Servers hat sich geändert. Wenn Lorroro neu eingerichtet wurde: abmelden und neu verbinden. Sonst bitte die Disposition fragen.",
                )
            throw ApiException(0, "Sichere Verbindung fehlgeschlagen. Adresse prüfen (Lorroro läuft mit https).")
        } catch (e: UnknownHostException) {
            throw ApiException(0, "Server nicht gefunden. Adresse und Internet/WLAN prüfen.")
        } catch (e: IOException) {
            throw ApiException(0, "Keine Verbindung zum Server. Adresse und Netz prüfen.")
        } catch (e: IllegalArgumentException) {
            throw ApiException(0, "Die Serveradresse ist ungültig.")
        }
    }

    suspend fun vehicles(code: String): List<Vehicle> {
        val r = call("/api/driver/vehicles", JSONObject().put("code", code))
        val arr = r.optJSONArray("vehicles") ?: JSONArray()
        return (0 until arr.length()).map { i ->
            arr.getJSONObject(i).let {
                Vehicle(it.getLong("id"), it.optString("plate"), it.optString("name"), it.optString("color", ""))
            }
        }
    }

    /** Liefert (token, plate, driver). */
    suspend fun login(code: String, vehicleId: Long, driver: String): Triple<String, String, String> {
        val r = call(
            "/api/driver/login",
            JSONObject().put("code", code).put("vehicleId", vehicleId).put("driver", driver),
        )
        val veh = r.getJSONObject("vehicle")
        return Triple(r.getString("token"), veh.optString("plate"), r.optString("driver"))
    }

    /** Liefert (plate, driver) für einen bestehenden Token. */
    suspend fun me(): Pair<String, String> {
        val r = call("/api/driver/me")
        return r.getJSONObject("vehicle").optString("plate") to r.optString("driver")
    }

    suspend fun setTracking(on: Boolean) {
        call("/api/driver/tracking", JSONObject().put("tracking", on))
    }

    /**
     * Sendet gepuffert aufgezeichnete Punkte. Jeder trägt seinen Messzeitpunkt
     * mit.
     */
    suspend fun sendPositions(points: List<Point>) {
        val arr = JSONArray()
        points.forEach { p ->
            arr.put(JSONObject().put("ts", p.ts).put("lat", p.lat).put("lng", p.lng).apply {
                p.acc?.let { put("acc", it) }
                p.speed?.let { put("speed", it) }
                p.heading?.let { put("heading", it) }
                p.battery?.let { put("battery", it) }
                p.charging?.let { put("charging", it) }
            })
        }
        call("/api/driver/positions", JSONObject().put("points", arr))
    }

    suspend fun logout() {
        call("/api/driver/logout", JSONObject())
    }

    companion object {
        /** Vom Zertifikat-Pinning abgelehnt (z. B. Lorroro-Neuinstallation): neu verbinden nötig. */
        const val CERT_CHANGED = -2

        // Geteilter Pool/Dispatcher, nur die TLS-Konfiguration ist pro Instanz.
        private val baseClient = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}
