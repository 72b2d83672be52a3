/*
 * Reads the sticky battery broadcast once and returns percent and charging state, each null when
 * unknown.
 */
package de.lorroro.fahrer

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import kotlin.math.roundToInt

/** Liest Akkustand (0–100) und Ladestatus. */
object Battery {
    fun read(context: Context): Pair<Int?, Boolean?> {
        // A null receiver just returns the last sticky broadcast without subscribing; none yields
        // two nulls.
        val intent = context.registerReceiver(
            null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        ) ?: return null to null
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Example: level 45 of scale 50 gives 90.
        val pct = if (level < 0 || scale <= 0) null else (level * 100f / scale).roundToInt()
        val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        // Zero means unplugged; -1 means the extra is missing.
        val charging = if (plugged < 0) null else plugged != 0
        return pct to charging
    }
}
