/*
 * Wraps a danmaku URI or input stream in a JSONSource and returns it as the data source;
 * getDataSource needs a load call first, because dataSource is lateinit.
 */
package tv.amm.app.ui.play.danma

import java.io.InputStream
import master.flame.danmaku.danmaku.loader.ILoader
import master.flame.danmaku.danmaku.parser.IDataSource
import master.flame.danmaku.danmaku.parser.android.JSONSource
import org.json.JSONArray

class DanmaLoader : ILoader {

    lateinit var dataSource: JSONSource

    override fun getDataSource(): IDataSource<JSONArray> {
        return dataSource
    }

    override fun load(uri: String) {
        dataSource = JSONSource(uri)
    }

    override fun load(ins: InputStream) {
        dataSource = JSONSource(ins)
    }
}
