/*
 * Stateless helpers used from many screens: Base64 JPEG encoding of a bitmap, dp-to-pixel
 * conversion, resolving a uri to a file path, and pulling a video id out of a YouTube link. Each
 * takes everything it needs as arguments and keeps no state, so calls can come in any order and
 * from any screen.
 */
package com.rentemex.prnews

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.net.MalformedURLException
import java.net.URL

object Utils {

    /**
     * The bitmap as a JPEG in Base64, as upload_post.php receives it.
     */
    fun getStringImage(bitmap: Bitmap): String {
        val stream = ByteArrayOutputStream()
        // Quality 100 keeps full JPEG quality, so the string grows with the image. Base64.DEFAULT
        // also breaks the output into lines rather than giving one unbroken string.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
    }

    fun dpToPx(context: Context, dp: Int): Int {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, which gives 26 px.
        return Math.round(dp * context.resources.displayMetrics.density)
    }

    /**
     * The file path behind a file: uri, or the DATA column of a content: uri; null when there is
     * none.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if ("file" == uri.scheme) {
            return uri.path
        }
        // Only the DATA column is asked for. A null cursor ends the lookup with null.
        val cursor = context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
            ?: return null
        // use closes the cursor on every path, including when getColumnIndexOrThrow throws because
        // the provider has no DATA column.
        cursor.use {
            return if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) else null
        }
    }

    /**
     * The video id of a youtube.com/watch?v=, youtu.be/ or /embed/ link.
     */
    @Throws(MalformedURLException::class)
    fun extractYoutubeId(url: String): String {
        val link = URL(url)
        // Short links and embed links carry the id as the last path segment, so a youtu.be link
        // with path /abc gives abc.
        val id = if (link.host.endsWith("youtu.be") || link.path.startsWith("/embed/")) {
            link.path.substringAfterLast('/')
        } else {
            // Other links take the first v= parameter of the query, so ?feature=share&v=abc gives
            // abc. A link with no query, or with no v=, leaves null.
            link.query?.split("&")?.firstOrNull { it.startsWith("v=") }?.substring(2)
        }
        // A null or empty id, for example from a path ending in a slash, becomes the same
        // MalformedURLException that URL() throws for a bad link. Callers therefore need to catch
        // only one exception type.
        if (id.isNullOrEmpty()) {
            throw MalformedURLException("No YouTube video id in $url")
        }
        return id
    }
}
