package de.lorroro.fahrer

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

object Geo {
    /** Minimalabstand in Metern zwischen zwei aufgezeichneten Punkten. */
    const val MIN_DISTANCE_M = 20.0
    const val MAX_INTERVAL_MS = 30_000L
    // Schlechtere Fixes (Genauigkeit in Metern) gar nicht erst aufnehmen
    const val MAX_ACCURACY_M = 100f

    fun distance(aLat: Double, aLng: Double, bLat: Double, bLng: Double): Double {
        val dLat = Math.toRadians(bLat - aLat)
        val dLng = Math.toRadians(bLng - aLng)
        val h = sin(dLat / 2).let { it * it } +
            cos(Math.toRadians(aLat)) * cos(Math.toRadians(bLat)) *
            sin(dLng / 2).let { it * it }
        // Haversine mit Erdradius 6 371 000 m
        return 2 * 6_371_000.0 * asin(sqrt(h))
    }

    /**
     * Ob [next] nach [last] aufgezeichnet wird: zu ungenaue Fixes nie,
     * sonst nach Zeitabstand oder ausreichender Distanz.
     */
    fun shouldRecord(last: Point?, next: Point): Boolean {
        val accuracy = next.acc ?: 0f
        if (accuracy > MAX_ACCURACY_M) return false
        if (last == null) return true

        // Zeit-Fallback: nach MAX_INTERVAL_MS auch ohne neue Distanz aufzeichnen
        if (next.ts - last.ts >= MAX_INTERVAL_MS) return true

        return distance(last.lat, last.lng, next.lat, next.lng) >= max(MIN_DISTANCE_M, accuracy / 2.0)
    }

    /**
     * Normalisiert eine Serveradresse:
     *  - kein Schema -> https:// voranstellen
     *  - ohne Port -> 8090 ergänzen
     *  - ein abschließendes `/fahrer` und abschließende `/` werden abgeschnitten
     */
    fun normalizeServerUrl(input: String): String {
        var u = input.trim().trimEnd('/')
        if (u.isEmpty()) return ""
        if (!u.startsWith("http://", true) && !u.startsWith("https://", true)) {
            // Host[:Port][/Pfad] trennen — ein Doppelpunkt im Pfad ist kein Port.
            val authority = u.substringBefore('/')
            val hostPart = authority.substringAfterLast(']') // hinter ggf. [IPv6]
            val host = if (':' in hostPart) authority else "$authority:8090"
            u = "https://" + host + u.removePrefix(authority)
        }
        u = u.trimEnd('/')
        if (u.endsWith("/fahrer", ignoreCase = true)) u = u.dropLast("/fahrer".length)
        return u.trimEnd('/')
    }
}
