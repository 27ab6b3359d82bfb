package tv.amm.app.router

import java.net.URI
import java.net.URLEncoder

object UriParser {

    fun parse(uriStr1: String): HashMap<String, String>? {


        val uriStr = uriStr1.replace(" ", "")
        try {

            var _uriStr: String? = null
            if (uriStr.contains("{")) {
                _uriStr = uriStr.substring(0, uriStr.indexOf("{")) + URLEncoder.encode(
                    uriStr.substring(uriStr.indexOf("{")),
                    "UTF-8"
                )
            }

            // The web route takes everything after the prefix verbatim as url. The target URL's
            // own "?" and "&" are therefore not split into separate parameters.
            if (uriStr.startsWith("amm://app/web?url=")) {
                var variablesMap = hashMapOf<String, String>()
                val url = uriStr.replace("amm://app/web?url=", "")
                variablesMap.put("url", url)
                return variablesMap
            }

            var query: String? = URI(_uriStr ?: uriStr).query
            var variablesMap: HashMap<String, String>? = null
            if (query != null) {
                variablesMap = hashMapOf<String, String>()
                // Pairs are split on "&" and then on the first "=" only, so values may contain
                // "=". Items without "=" are dropped, and a repeated key keeps its last value.
                for (item in query.split("&")) {
                    val kv = item.split("=", limit = 2)
                    if (kv.size >= 2) {
                        variablesMap.put(kv[0], kv[1])
                    }
                }

            }

            // Null means either no query or a parse failure, and callers treat both as having no
            // extras.
            return variablesMap
        } catch (e: Exception) {
            return null
        }
    }


    fun getPath(uri: String): String? {
        var path: String? = null
        try {
            var _uriStr: String? = null
            if (uri.contains("{")) {
                _uriStr = uri.substring(0, uri.indexOf("{")) + URLEncoder.encode(
                    uri.substring(uri.indexOf("{")),
                    "UTF-8"
                )
            }

            path = URI(_uriStr ?: uri).path

        } catch (e: Exception) {

        }

        return path
    }
}
