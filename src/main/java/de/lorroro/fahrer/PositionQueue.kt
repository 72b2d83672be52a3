/*
 * Persists GPS points in a local SQLite table used as a first-in, first-out queue. add inserts a
 * point and then prunes rows whose ts is more than seven days before the current clock. peek reads
 * the oldest rows by id and also returns the highest id it read, which the caller passes to
 * removeUpTo to drop exactly that batch. Every public method is synchronized on the instance, so
 * these steps never interleave within one queue object.
 */
package de.lorroro.fahrer

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Kleine SQLite-Warteschlange fuer GPS-Punkte. Jeder Punkt bleibt,
 * bis er per removeUpTo entfernt wird. Aelteres als 7 Tage wird geloescht.
 */
class PositionQueue(context: Context) :
    SQLiteOpenHelper(context.applicationContext, "positions.db", null, 2) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """CREATE TABLE points (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                ts INTEGER NOT NULL,
                lat REAL NOT NULL,
                lng REAL NOT NULL,
                acc REAL,
                speed REAL,
                heading REAL,
                battery INTEGER,
                charging INTEGER
            )"""
        )
    }

    /**
     * Version 1 tables lack the battery and charging columns; adding them keeps existing rows,
     * which then read back with null for both.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE points ADD COLUMN battery INTEGER")
            db.execSQL("ALTER TABLE points ADD COLUMN charging INTEGER")
        }
    }

    @Synchronized
    fun add(p: Point) {
        val cv = ContentValues().apply {
            put("ts", p.ts); put("lat", p.lat); put("lng", p.lng)
            put("acc", p.acc); put("speed", p.speed); put("heading", p.heading)
            // Charging is stored as 1 or 0, or NULL when unknown; peek maps any nonzero value back
            // to true.
            put("battery", p.battery); put("charging", p.charging?.let { if (it) 1 else 0 })
        }
        // Pruning runs after the insert, so a point whose ts is already over seven days old is
        // removed at once.
        writableDatabase.insert("points", null, cv)
        // Aufraeumen: alles aelter als 7 Tage
        writableDatabase.delete("points", "ts < ?", arrayOf((System.currentTimeMillis() - 7L * 24 * 3600 * 1000).toString()))
    }

    /** bis zu $limit aelteste Punkte; liefert Punkte + hoechste id (fuer removeUpTo). */
    @Synchronized
    fun peek(limit: Int): Pair<List<Point>, Long> {
        val list = ArrayList<Point>()
        // Stays -1 when the table is empty; removeUpTo(-1) then deletes nothing, because
        // AUTOINCREMENT ids are positive.
        var lastId = -1L
        readableDatabase.rawQuery(
            "SELECT id, ts, lat, lng, acc, speed, heading, battery, charging FROM points ORDER BY id LIMIT ?",
            arrayOf(limit.toString())
        ).use { c ->
            while (c.moveToNext()) {
                lastId = c.getLong(0)
                list.add(Point(c.getLong(1), c.getDouble(2), c.getDouble(3),
                    if (c.isNull(4)) null else c.getFloat(4),
                    if (c.isNull(5)) null else c.getFloat(5),
                    if (c.isNull(6)) null else c.getFloat(6),
                    if (c.isNull(7)) null else c.getInt(7),
                    if (c.isNull(8)) null else c.getInt(8) != 0))
            }
        }
        return list to lastId
    }

    @Synchronized
    fun removeUpTo(id: Long) {
        writableDatabase.delete("points", "id <= ?", arrayOf(id.toString()))
    }

    @Synchronized
    fun count(): Int {
        readableDatabase.rawQuery("SELECT COUNT(*) FROM points", null).use { c ->
            return if (c.moveToFirst()) c.getInt(0) else 0
        }
    }

    @Synchronized
    fun clear() {
        writableDatabase.delete("points", null, null)
    }
}
