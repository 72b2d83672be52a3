/*
 * Immutable snapshot for TrackingState.status; defaults mean stopped, no fix, nothing sent or
 * queued, and no problem.
 */
package de.lorroro.fahrer

data class TrackingStatus(
    val running: Boolean = false,
    val lastFix: Point? = null,    // letzter GPS-Punkt
    val lastSent: Long = 0,        // Zeitpunkt des letzten Sendens
    val queued: Int = 0,           // Punkte, die noch nicht gesendet sind
    val problem: Problem? = null   // Hinweis, warum es gerade nicht weitergeht
)
