/*
 * Wraps a V2TIMMessage with mutable status (default 0), iswithdraw (default false) and optional
 * tips.
 */
package tv.amm.app.data.entity

import com.tencent.imsdk.v2.V2TIMMessage

data class ChatIM(var timMessage: V2TIMMessage, var status: Int = 0, var iswithdraw: Boolean = false, val tips: String? = null)
