/*
 * Immutable GPS fix: timestamp, coordinates, and optional accuracy, speed, heading, battery level
 * and charging flag.
 */
package de.lorroro.fahrer

data class Point(
    val ts: Long,
    val lat: Double,
    val lng: Double,
    val acc: Float?,      // Genauigkeit
    val speed: Float?,    // Geschwindigkeit
    val heading: Float?,  // Fahrtrichtung
    val battery: Int? = null,        // Akkuladestand
    val charging: Boolean? = null    // Stecker dran?
)
