package de.lorroro.fahrer

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager

class LorroroApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Niedrige Wichtigkeit: kein Ton bei der Tracking-Benachrichtigung
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.channel_name),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = getString(R.string.channel_description)
            setShowBadge(false)
        }
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    companion object {
        const val CHANNEL_ID = "tracking"
    }
}
