/*
 * Downloads one file from a URL on an AsyncTask worker thread, saves it in shared storage, and
 * reports the outcome to a DownloadListener on the main thread. The init block builds the
 * Authorization header from saved token values. doInBackground streams the response into a plain
 * file on Android 9 and below, or into a MediaStore Downloads entry on Android 10 and above. The
 * saved path or error text passes through the top-level taskOutputPath and taskError, which
 * onPostExecute reads after doInBackground has set them.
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
import org.apache.commons.io.FilenameUtils

/**
 * folderName becomes a subfolder under Academia and fileName the stored name on both storage
 * routes; mContext supplies the saved token and, on Android 10 and above, the ContentResolver.
 */
class DownloadFileFromURLTask(var mContext:Context, var url:String,
                              val folderName:String,
                              val fileName:String,
                              val downloadListener: DownloadListener) : AsyncTask<String?, Void?, Boolean>() {
    private val TAG = "DownloadFileFromURLTask"
    /**
     * Authorization header value, fixed once in init, so a token saved after construction is not
     * seen by this instance.
     */
    var str: String = ""

    init {
        val sharedPrefrenceManager = SharedPrefrenceManager(mContext)
        val accessTokenFromKey = sharedPrefrenceManager.getAccessTokenFromKey()
        // Joins token type and access token with one space, e.g. type T and token k give "T k".
        str = sharedPrefrenceManager.getTokenTypeFromKey() + " " + accessTokenFromKey
    }

    override fun doInBackground(vararg f_url: String?): Boolean? {
        var isSuccess = true
        var bufferedInputStream: BufferedInputStream?
        try {
            // The cast holds for http and https URLs; a malformed url, another scheme or a connect
            // failure throws and is caught below.
            val httpURLConnection = URL(url).openConnection() as HttpURLConnection
            httpURLConnection.setRequestProperty("Authorization", str)

            // Connect and read both wait up to APIUtils.SESSION_TIME_OUT, which HttpURLConnection
            // takes in milliseconds.
            httpURLConnection.connectTimeout = APIUtils.SESSION_TIME_OUT
            httpURLConnection.readTimeout = APIUtils.SESSION_TIME_OUT
            httpURLConnection.doInput = true
            httpURLConnection.useCaches = true
            httpURLConnection.requestMethod = "GET"
            httpURLConnection.connect()
            val content = ByteArray(1024)
            // Getting the response stream throws for HTTP error statuses such as 404, so a missing
            // attachment ends in the catch with its message.
            val input = httpURLConnection.inputStream

            // The storage route depends on OS level: before Android 10 the file is written
            // straight to external storage, from Android 10 on it goes through MediaStore.
            if (!ProjectUtils.hasAndroid10()) {
                ProjectUtils.showLog(TAG, "For Android 9 and below")
                // E.g. folderName Notes gives <external storage root>/Academia/Notes.
                val appDir = "${Environment.getExternalStorageDirectory()}${File.separator}Academia${File.separator}${folderName}"

                val path = File(appDir)

                // mkdirs creates every missing parent, so Academia and the subfolder appear
                // together.
                if (!path.exists()) {
                    path.mkdirs()
                }

                val rawimage = File(path.absoluteFile.toString() + File.separator + fileName)
                // Set before any bytes are written; the catch still marks the task failed if the
                // copy breaks midway.
                taskOutputPath = rawimage.toString()

                val output = FileOutputStream(rawimage)
                val inputStream = httpURLConnection.inputStream
                val data = ByteArray(1024)
                var count: Int
                // Copies 1 KB at a time until read returns -1 at end of stream; an existing file
                // with the same name is overwritten from the start.
                while (inputStream.read(data).also { count = it } > 0) {
                    output.write(data, 0, count)
                }
                output.close()
                input.close()
            } else {
                ProjectUtils.showLog(TAG, "For Android 10 and above")
                // Wraps the stream opened above so the MediaStore copy reads through a buffer.
                bufferedInputStream = BufferedInputStream(input)
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                // Relative to the shared storage root, e.g. folderName Notes gives
                // Download/Academia/Notes, which is passed to MediaStore as RELATIVE_PATH.
                val folderPath = "${Environment.DIRECTORY_DOWNLOADS}${File.separator}Academia${File.separator}${folderName}"
                val path = File(folderPath)

                if (!path.exists()) {
                    path.mkdir()
                }
                taskOutputPath = "$folderPath${File.separator}$fileName"
                // Prefixes the primary storage root, so fileName a.pdf in folder Notes ends as
                // /storage/emulated/0/Download/Academia/Notes/a.pdf, the string handed to the
                // listener.
                taskOutputPath = "/storage/emulated/0/$taskOutputPath"
                val file = FilenameUtils.getExtension(fileName)
                val lowercaseExt = file.lowercase()
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folderPath)

                // Picks the MIME type from the lowercased extension, and each check also ignores
                // case, so Report.PDF is stored as application/pdf.
                if (lowercaseExt.equals("doc", true) || lowercaseExt.equals("dot", true)) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "application/msword")
                } else
                if (lowercaseExt.equals("docx", true)) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                } else
                if (lowercaseExt.equals("pdf", true)) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                } else
                if (lowercaseExt.equals("ppt", true) || lowercaseExt.equals("pptx", true)) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.ms-powerpoint")
                } else
                if (lowercaseExt.equals("xls", true) || lowercaseExt.equals("xlsx", true)) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.ms-excel")
                } else
                if (lowercaseExt.equals("zip", true) || lowercaseExt.equals("rar", true)) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "application/zip")
                } else
                if (lowercaseExt.equals("rtf", true)) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "application/rtf")
                } else
                if (lowercaseExt.equals("wav", true) || lowercaseExt.equals("mp3", true)) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav")
                } else
                if (lowercaseExt.equals("gif", true)) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif")
                } else
                if (lowercaseExt.equals("jpg", true) || lowercaseExt.equals("jpeg", true)) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                } else
                if (lowercaseExt.equals("png", true)) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                } else
                if (lowercaseExt.equals("txt", true)) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain")
                } else
                if (
                    lowercaseExt.equals("3gp", true) ||
                    lowercaseExt.equals("mpg", true) ||
                    lowercaseExt.equals("mpeg", true) ||
                    lowercaseExt.equals("mpe", true) ||
                    lowercaseExt.equals("mp4", true) ||
                    lowercaseExt.equals("avi", true)
                ) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "video/*")
                } else {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "*/*")
                }

                // Inserts a row into the Downloads collection; a null Uri, or a null output stream
                // below, skips the copy.
                val uri = mContext.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                if (uri != null) {
                    val outstream = mContext.contentResolver.openOutputStream(uri)
                    if (outstream != null) {
                        val bufferedOutputStream = BufferedOutputStream(outstream)
                        // Copies in 1 KB chunks until -1; flushing after each chunk pushes bytes
                        // to the provider as they arrive.
                        var length = bufferedInputStream.read(content)
                        while (length != -1) {
                            bufferedOutputStream.write(content, 0, length)
                            bufferedOutputStream.flush()
                            length = bufferedInputStream.read(content)
                        }
                        bufferedOutputStream.close()
                    }
                }
                // Closed whether or not a MediaStore entry and output stream were obtained.
                bufferedInputStream.close()
            }

            // A task cancelled during the download reaches this check and returns false, but
            // AsyncTask then calls onCancelled instead of onPostExecute.
            if (isCancelled) {
                isSuccess = false
            }

        }catch (e:Exception){
            // Every exception, whether a bad URL, an HTTP error status or a write failure, is
            // reported with this one message.
            taskError = "Attachment not found at server!"
            isSuccess = false
        }
        return isSuccess
    }

    /**
     * Runs on the main thread after doInBackground, so the listener may touch UI; it reads the
     * shared top-level values last written by any task of this class.
     */
    override fun onPostExecute(success: Boolean) {
        if (success) {
            downloadListener.onSuccess(taskOutputPath)
        } else {
            downloadListener.onFailure(taskError)
        }
    }

}
