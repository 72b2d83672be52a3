/*
 * Starts the app the way its host does: Robolectric boots the manifest's application, launches
 * MainActivity, and a picture of the screen is saved (-Dscreen=file, target/screen.png by default).
 */
package de.lorroro.fahrer

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun run() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        val file = File(System.getProperty("screen", "target/screen.png"))
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Bildschirm gespeichert: ${file.absolutePath}")
    }
}
