/*
 * Sends a UTF-8 text body with a given Content-Type to a URL, then saves the response as a file in
 * shared storage on an AsyncTask worker thread and reports the result to a DownloadListener on the
 * main thread. Storage works as in the single-URL download task: a direct file up to Android 9, a
 * MediaStore Downloads entry from Android 10. The path or error is kept in the top-level
 * task2OutputPath and task2Error. Unlike that task, it sets no MIME type on the MediaStore entry,
 * and it writes the request body before reading the response.
 */
package com.oblaro.academiaanantu.FastNetworking

import android.content.ContentValues
import android.content.Context
import android.os.AsyncTask
import android.os.Environment
import android.provider.MediaStore
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.Utils.ProjectUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

class DownloadFileFromURLTask2(var mContext:Context, var url:String,
                               val folderName:String,
                               val fileName:String,
                               val rawText : String,
                               val contentType: String,
                               val downloadListener: DownloadListener) : AsyncTask<String?, Void?, Boolean>() {
    private val TAG = "DownloadFileFromURLTask"
    /**
     * Authorization value built once in init from the token type and access token, joined by a
     * space.
     */
    var str: String = ""

    init {
        val sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        val accessTokenFromKey = sharedPrefrenceManager.getAccessTokenFromKey()
        str = "${sharedPrefrenceManager.getTokenTypeFromKey()} $accessTokenFromKey"
    }

    override fun doInBackground(vararg f_url: String?): Boolean {
        var isSuccess = true
        var bufferedInputStream: BufferedInputStream?

        try {
            val httpURLConnection = URL(url).openConnection() as HttpURLConnection
            httpURLConnection.setRequestProperty("Authorization", str)
            // contentType describes rawText, the body sent below.
            httpURLConnection.setRequestProperty("Content-Type", contentType)
            httpURLConnection.connectTimeout = APIUtils.SESSION_TIME_OUT
            httpURLConnection.readTimeout = APIUtils.SESSION_TIME_OUT
            httpURLConnection.doInput = true
            // doOutput has to be true before outputStream is requested, or HttpURLConnection
            // throws.
            httpURLConnection.doOutput = true
            httpURLConnection.useCaches = true
            httpURLConnection.requestMethod = "GET"

            val outputStream = httpURLConnection.outputStream
            // Sends rawText as UTF-8 bytes; closing the stream ends the body before the response
            // is read.
            outputStream.write(rawText.toByteArray(Charset.forName("UTF-8")))
            outputStream.close()

            httpURLConnection.connect()
            val content = ByteArray(1024)
            // An HTTP error status throws here and is reported as the not-found message.
            val input = httpURLConnection.inputStream

            if (!ProjectUtils.hasAndroid10()) {
                ProjectUtils.showLog(TAG, "For Android 9 and below")
                // Same layout as the other task: folderName Notes gives <external storage
                // root>/Academia/Notes, created with its parents if absent.
                val appDir = "${Environment.getExternalStorageDirectory()}${File.separator}Academia${File.separator}$folderName"

                val path = File(appDir)

                if (!path.exists()) {
                    path.mkdirs()
                }

                val rawimage = File(path.absoluteFile.toString() + File.separator + fileName)
                task2OutputPath = rawimage.toString()

                val output = FileOutputStream(rawimage)
                val inputStream = httpURLConnection.inputStream
                val data = ByteArray(1024)
                var count: Int
                // Copies 1 KB chunks until end of stream, overwriting any file with the same name.
                while (inputStream.read(data).also { count = it } > 0) {
                    output.write(data, 0, count)
                }
                output.close()
                input.close()
            } else {
                ProjectUtils.showLog(TAG, "For Android 10 and above")
                bufferedInputStream = BufferedInputStream(input)
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)

                /* Manage file on local */
                val folderPath = "${Environment.DIRECTORY_DOWNLOADS}${File.separator}Academia${File.separator}$folderName"
                val path = File(folderPath)

                if (!path.exists()) {
                    path.mkdir()
                }
                // fileName a.pdf in folder Notes gives
                // /storage/emulated/0/Download/Academia/Notes/a.pdf for the listener.
                task2OutputPath = "$folderPath${File.separator}$fileName"
                task2OutputPath = "/storage/emulated/0/$task2OutputPath"
                // Only the display name and relative path are set on this entry; no MIME type is
                // given.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folderPath)

                // A null Uri or a null output stream skips the copy without raising an error.
                val uri = mContext.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                if (uri != null) {
                    val outstream = mContext.contentResolver.openOutputStream(uri)
                    if (outstream != null) {
                        val bufferedOutputStream = BufferedOutputStream(outstream)
                        var length = bufferedInputStream.read(content)
                        while (length != -1) {
                            bufferedOutputStream.write(content, 0, length)
                            bufferedOutputStream.flush()
                            length = bufferedInputStream.read(content)
                        }
                        bufferedOutputStream.close()
                    }
                }
                bufferedInputStream.close()
            }

            if (isCancelled) {
                isSuccess = false
            }

        }catch (e:Exception){
            // Every exception, including a failure while sending rawText, reports this one
            // message.
            task2Error = "This Document not found at server!"
            isSuccess = false
        }
        return isSuccess
    }

    /**
     * Runs on the main thread; the values read here are shared by every DownloadFileFromURLTask2
     * instance.
     */
    override fun onPostExecute(success: Boolean) {
        if (success) {
            downloadListener.onSuccess(task2OutputPath)
        } else {
            downloadListener.onFailure(task2Error)
        }
    }
}
