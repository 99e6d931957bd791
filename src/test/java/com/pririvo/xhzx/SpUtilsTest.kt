/*
 * Checks SpUtils, a Kotlin object used directly here and as SpUtils.INSTANCE from Java, by writing
 * and reading keys within each test. put reports whether the value was stored, and each getter
 * falls back to a default for a missing key.
 */
package com.pririvo.xhzx

import android.graphics.Point
import com.pririvo.xhzx.util.SpUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's key-value store over MMKV. */
@RunWith(RobolectricTestRunner::class)
class SpUtilsTest {

    /**
     * put accepts strings, floats, booleans, ints, longs, doubles, byte arrays, a Parcelable such
     * as Point, and string sets, and returns true for each.
     */
    @Test
    fun eachTypeIsKeptAndMissingKeysReadAsDefaults() {
        assertTrue(SpUtils.put("s", "text"))
        assertTrue(SpUtils.put("f", 1.5f))
        assertTrue(SpUtils.put("b", true))
        assertTrue(SpUtils.put("i", 7))
        assertTrue(SpUtils.put("l", 8L))
        assertTrue(SpUtils.put("d", 2.25))
        assertTrue(SpUtils.put("a", byteArrayOf(1, 2)))
        assertTrue(SpUtils.put("p", Point(3, 4)))
        assertTrue(SpUtils.put("set", setOf("x", "y")))
        assertEquals("text", SpUtils.getString("s"))
        assertEquals(1.5f, SpUtils.getFloat("f"))
        assertEquals(true, SpUtils.getBoolean("b"))
        assertEquals(7, SpUtils.getInt("i"))
        assertEquals(8L, SpUtils.getLong("l"))
        assertEquals(2.25, SpUtils.getDouble("d"))
        assertArrayEquals(byteArrayOf(1, 2), SpUtils.getByteArray("a"))
        assertEquals(Point(3, 4), SpUtils.getParcelable<Point>("p"))
        assertEquals(setOf("x", "y"), SpUtils.getStringSet("set"))

        // Missing keys read back as "" for strings, 0, false, 0.0, null for byte arrays and
        // Parcelables, and an empty set. A default passed in, such as "def" or 9, overrides these.
        assertEquals("", SpUtils.getString("none"))
        assertEquals("def", SpUtils.getString("none", "def"))
        assertEquals(0, SpUtils.getInt("none"))
        assertEquals(9L, SpUtils.getLong("none", 9))
        assertEquals(false, SpUtils.getBoolean("none"))
        assertEquals(0.0, SpUtils.getDouble("none"))
        assertNull(SpUtils.getByteArray("none"))
        assertNull(SpUtils.getParcelable<Point>("none"))
        assertEquals(emptySet<String>(), SpUtils.getStringSet("none"))
    }

    @Test
    fun unsupportedOrNullValuesLeaveTheStoredOne() {
        SpUtils.put("k", "kept")
        // A List is not a supported type, so put refuses it and the earlier string stays.
        assertFalse(SpUtils.put("k", listOf(1)))
        // The two casts give the null two different static types, and put refuses both.
        assertFalse(SpUtils.put("k", null as Any?))
        assertFalse(SpUtils.put("k", null as Point?))
        assertEquals("kept", SpUtils.getString("k"))
    }

    @Test
    fun keysAreRemovedOneByOneOrAllAtOnce() {
        SpUtils.put("x", 1)
        SpUtils.put("y", 2)
        // removeKey drops only the one key. clearAll then empties the rest, so y reads back as the
        // 0 default.
        SpUtils.removeKey("x")
        assertEquals(0, SpUtils.getInt("x"))
        assertEquals(2, SpUtils.getInt("y"))
        SpUtils.clearAll()
        assertEquals(0, SpUtils.getInt("y"))
    }
}
