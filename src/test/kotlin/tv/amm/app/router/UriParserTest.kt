/*
 * Checks how UriParser splits an app deep link into its path and a map of query values, including
 * values that themselves contain '=' or a whole web link.
 */
package tv.amm.app.router

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)

class UriParserTest {
    @Test
    fun deepLinkGivesPathAndQuery() {
        val link = "amm://app/live/detail?dataId=12&password=a=b&flag"
        assertEquals("/live/detail", UriParser.getPath(link))
        // The value a=b keeps its own '=', and the bare flag, having no '=', is left out of the
        // map.
        assertEquals(hashMapOf("dataId" to "12", "password" to "a=b"), UriParser.parse(link))
    }

    @Test
    fun webLinkKeepsItsOwnQuery() {
        assertEquals("https://h.test/p?a=1&b=2", UriParser.parse("amm://app/web?url=https://h.test/p?a=1&b=2")!!["url"])
        // A link with no query gives null, not an empty map.
        assertNull(UriParser.parse("amm://app/main"))
    }
}
