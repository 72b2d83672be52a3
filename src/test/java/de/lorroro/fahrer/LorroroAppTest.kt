/*
 * Checks that starting the application creates the tracking notification channel with its name,
 * description and low importance, and that the main layout inflates into its binding.
 */
package de.lorroro.fahrer

import android.app.NotificationManager
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import org.robolectric.RuntimeEnvironment
import de.lorroro.fahrer.databinding.ActivityMainBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LorroroAppTest {
    @Test
    fun startCreatesTrackingChannelAndLayoutBinds() {
        // Robolectric creates the manifest's application before the test, so the channel made at
        // its start already exists.
        val app = RuntimeEnvironment.getApplication() as LorroroApp
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel(LorroroApp.CHANNEL_ID)
        assertEquals(app.getString(R.string.channel_name), channel.name)
        assertEquals(app.getString(R.string.channel_description), channel.description)
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)

        val binding = ActivityMainBinding.inflate(LayoutInflater.from(ContextThemeWrapper(app, R.style.Theme_Lorroro)))
        assertNotNull(binding.buttonConnect)
        // TestSupport's launch() finds the binding through this root id.
        assertEquals(R.id.root, binding.root.id)
    }
}
