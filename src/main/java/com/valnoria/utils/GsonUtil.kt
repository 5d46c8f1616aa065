/*
 * One shared Gson parses text into a runtime Type, which keeps generic arguments that a plain
 * Class would lose.
 */
package com.valnoria.utils

import com.google.gson.Gson
import java.lang.reflect.Type

object GsonUtil {
    private val gson = Gson()

    /**
     * Parses json into the given type, e.g. object : TypeToken<BaseResp<LoginResp>>() {}.type.
     * Malformed json throws JsonSyntaxException; empty text gives null.
     */
    fun <T> str2Obj(json: String, type: Type): T? {
        return gson.fromJson<T>(json, type)
    }
}
