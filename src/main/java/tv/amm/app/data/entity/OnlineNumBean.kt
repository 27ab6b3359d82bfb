/*
 * Holds two integer online counts; @Keep keeps the class from shrinker removal or renaming.
 */
package tv.amm.app.data.entity

import androidx.annotation.Keep

         @Keep
         data class OnlineNumBean(
        val filmOnlineNum: Int,//        正在播放影片的人数
        val waitOnlineNum: Int
)
