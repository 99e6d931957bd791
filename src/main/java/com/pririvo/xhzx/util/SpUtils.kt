package com.pririvo.xhzx.util

import android.os.Parcelable

import com.tencent.mmkv.MMKV

import java.util.Collections

object SpUtils {
    /**
     * Getters return null when mmkv is null, but every put overload throws a NullPointerException
     * instead, because of the trailing !!.
     */
    var mmkv: MMKV? = MMKV.defaultMMKV()

    /**
     * Put object.
     *
     * @param key   the key
     * @param value the value
     * @return the boolean
     */
    fun put(key: String, value: Any?): Boolean {
        // Only these seven types are written. Any other type, including a null value, returns
        // false and leaves the existing entry untouched.
        when (value) {
            is String -> return mmkv?.encode(key, value)!!
            is Float -> return mmkv?.encode(key, value)!!
            is Boolean -> return mmkv?.encode(key, value)!!
            is Int -> return mmkv?.encode(key, value)!!
            is Long -> return mmkv?.encode(key, value)!!
            is Double -> return mmkv?.encode(key, value)!!
            is ByteArray -> return mmkv?.encode(key, value)!!
        }
        return false
    }

    /**
     * 存储自定义序列化对象, 对象需要继承Parcelable
     * Put object.
     *
     * @param <T>   the type parameter
     * @param key   the key
     * @param t     the t
     * @return the boolean
     */
    fun <T : Parcelable> put(key: String, t: T?): Boolean {
        // A null object returns false without removing what is already stored under key.
        return if (t == null) false else mmkv?.encode(key, t)!!
    }

    /**
     * 存储字符串集合
     * Put object.
     *
     *
     * @param key   the key
     * @param sets  the value
     * @return the boolean
     */
    fun put(key: String, sets: Set<String>?): Boolean {
        return if (sets == null) false else mmkv?.encode(key, sets)!!
    }

    /**
     * 获取存储数据
     * Get object.
     *
     * @param key the key
     * @return the int
     */
    fun getInt(key: String): Int? {
        // A missing key reads as 0, so it can't be told apart from a stored 0. Null means only
        // that mmkv is null.
        return mmkv?.decodeInt(key, 0)
    }

    /**
     * 获取存储数据
     * Get object.
     *
     * @param key the key
     * @return the double
     */
    fun getDouble(key: String): Double? {
        return mmkv?.decodeDouble(key, 0.0)
    }

    /**
     * 获取存储数据
     * Get object.
     *
     * @param key the key
     * @return the long
     */
    fun getLong(key: String): Long? {
        return mmkv?.decodeLong(key, 0)
    }

    /**
     * 获取存储数据
     * Get object.
     *
     * @param key the key
     * @param def the def
     * @return the long
     */
    fun getLong(key: String, def: Long): Long? {
        return mmkv?.decodeLong(key, def)
    }

    /**
     * 获取存储数据
     * Get object.
     *
     * @param key the key
     * @return the boolean
     */
    fun getBoolean(key: String): Boolean? {
        return mmkv?.decodeBool(key, false)
    }

    /**
     * 获取存储数据
     * Get object.
     *
     * @param key the key
     * @return the float
     */
    fun getFloat(key: String): Float? {
        return mmkv?.decodeFloat(key, 0f)
    }

    /**
     * 获取存储数据
     * Get object.
     *
     * @param key the key
     * @return the object
     */
    fun getByteArray(key: String): ByteArray? {
        // No default is passed here, unlike the other getters.
        return mmkv?.decodeBytes(key)
    }

    /**
     * 获取存储数据
     * Get object.
     *
     * @param key the key
     * @return the object
     */
    fun getString(key: String): String? {
        // A missing key reads as an empty string.
        return mmkv?.decodeString(key, "")
    }

    /**
     * 获取存储数据
     * Get object.
     *
     * @param key the key
     * @param def the def
     * @return the string
     */
    fun getString(key: String, def: String): String? {
        return mmkv?.decodeString(key, def)
    }

    /**
     * 获取存储数据
     * Get object.
     *
     * @param <T> the type parameter
     * @param key the key
     * @return the object
     */
    inline fun <reified T : Parcelable> getParcelable(key: String): T? {
        // Inline with reified T so T::class.java is available at runtime. mmkv is a var, so the
        // null check doesn't smart-cast and !! is still needed.
        return if (mmkv != null) mmkv!!.decodeParcelable(
            key,
            T::class.java
        ) else null
    }

    /**
     * 获取存储集合
     * Get string set object.
     *
     * @param key the key
     * @return the set object
     */
    fun getStringSet(key: String): Set<String>? {
        // A missing key reads as an empty set, not null.
        return mmkv?.decodeStringSet(key, Collections.emptySet())
    }

    /**
     * 删除数据
     * Remove key.
     *
     * @param key the key
     */
    fun removeKey(key: String) {
        mmkv?.removeValueForKey(key)
    }

    /**
     * 清空所有数据
     * Clear all.
     */
    fun clearAll() {
        // Clears every key in the default MMKV instance, not only keys written through this
        // object.
        mmkv?.clearAll()
    }
}
