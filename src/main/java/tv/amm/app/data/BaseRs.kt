package tv.amm.app.data

/**
 * The server's reply envelope: code 0 is success, 1 an expired or missing token.
 */
open class BaseRs(var code: Int = 0, var message: String? = null)

class ObjectRs<T>(var data: T? = null) : BaseRs()

class ArrayRs<T>(var data: ArrayList<T>? = null, var count: Long? = null) : BaseRs()
