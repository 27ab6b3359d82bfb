/*
 * Builds an IM user profile whose nickname, user ID and avatar are read from Sp when constructed.
 */
package tv.amm.app.data.entity

import com.tencent.imsdk.v2.V2TIMUserFullInfo

import tv.amm.app.util.Sp

class IMUserInfo : V2TIMUserFullInfo() {
    init {
        this.nickname = Sp.nickname
        this.userID = Sp.account
        this.faceUrl = Sp.avatar
        this.allowType = 0
    }
}
