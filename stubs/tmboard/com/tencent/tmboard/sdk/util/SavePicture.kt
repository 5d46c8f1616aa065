// Stand-in for the TENCENT whiteboard engine's SavePicture: not the real engine, but it does the real work:
// writes the board bitmap as a PNG to relativePath under the app's files folder and reports the result.
package com.tencent.tmboard.sdk.util

import android.content.Context
import android.graphics.Bitmap
import com.tencent.tmboard.sdk.view.SaveCurBoardCallback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object SavePicture {
    fun saveCurBoard(context: Context, bitmap: Bitmap, relativePath: String, callback: SaveCurBoardCallback) {
        val file = File(context.filesDir, relativePath)
        val saved = try {
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } && file.length() > 0
        } catch (e: IOException) {
            false
        }
        callback.onSavedResult(saved)
    }
}
