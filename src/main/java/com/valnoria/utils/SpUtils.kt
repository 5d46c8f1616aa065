/*
 * Typed wrapper over one private SharedPreferences file. init binds sp, and any other call made
 * before it fails because the lateinit field is still unset. get chooses the getter from the
 * default's runtime type, so the default also decides how the stored value is read. put chooses
 * the editor method from the value's type and saves with apply.
 */
package com.valnoria.utils

import android.content.Context
import android.content.SharedPreferences
import com.valnoria.base.MyApplication

/**
 * 本地存储：登录信息（xToken、userId、userName、isLeader）和首次登录标志 isFirst。
 * init() must run first; MyApplication.onCreate calls it once appContext is set.
 */
object SpUtils {
    private const val SP_NAME = "valnoria_sp"

    private lateinit var sp: SharedPreferences

    fun init() {
        sp = MyApplication.appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The stored value of the default's type, or the default when the key is absent.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T {
        // E.g. get(key, 0) reads an Int; if that key holds a String, SharedPreferences throws
        // ClassCastException.
        val value: Any? = when (default) {
            is String -> sp.getString(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> throw IllegalArgumentException("unsupported type for $key")
        }
        return value as T
    }

    /**
     * A null value removes the key, so a missing field of the sign-in reply reads as the default.
     */
    fun put(key: String, value: Any?) {
        val editor = sp.edit()
        // Types not listed are stored as their toString text, so they read back only with a String
        // default.
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background; later reads in this process see the new value at
        // once.
        editor.apply()
    }

    fun clearName(key: String) {
        sp.edit().remove(key).apply()
    }
}
