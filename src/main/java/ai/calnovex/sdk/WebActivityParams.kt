/*
 * Builds a web address from a token, a user id and optional tag query parameters, and caches it
 * after the first build.
 */
package ai.calnovex.sdk

import android.net.Uri
import java.io.Serializable

data class WebActivityParams(var token: String, var userID: String) : Serializable {

    /**
     * Optional tags, each appended to the url as an extra query parameter.
     */
    var tags: MutableMap<String, Any>? = LinkedHashMap()

    /**
     * Marked transient, so serialization skips the cache and a deserialized copy rebuilds the url
     * on its next read.
     */
    @Transient
    private var cachedUrl: String? = null

    val url: String
        get() {
            // The url is built only on the first read, so later changes to token, userID or tags
            // leave the cached value unchanged.
            if (cachedUrl == null) {
                val builder = Uri.parse("https://web.calnovex.ai").buildUpon()
                builder.appendQueryParameter("token", this.token)
                        .appendQueryParameter("uid", this.userID)

                tags?.forEach { (key, value) ->
                    builder.appendQueryParameter(key, value.toString())
                }

                cachedUrl = builder.build().toString()
            }
            return cachedUrl ?: ""
        }
}
