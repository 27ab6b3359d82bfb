/*
 * Holds storage access settings, credential fields and bucket names, all nullable and mutable, so
 * any field may be missing from the source data.
 */
package tv.amm.app.data.entity

data class AliPhotoConfig(
    var SecurityToken: String?,
    var endpoint: String?,
    var AccessKeyId: String?,
    var AccessKeySecret: String?,
    var expiration: String?,
    var Duration: String?,
    var StatusCode: String?,
    var fileBucketName: String?,
    var videoBucketName: String?
)
