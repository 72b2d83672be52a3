package de.lorroro.fahrer

/** Was gerade am Tracking nicht stimmt. */
enum class Problem { NO_PERMISSION, GPS_OFF, SIGNED_OUT, SERVER }
