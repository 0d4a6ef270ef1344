/*
 * Holds what account opening needs about a user: an opaque id and a user id with its id type, plus
 * optional UTM fields and a retargeting flag. Every optional value defaults to null.
 */
package com.prirovia.gateway.data.models.accountOpening

/**
 * What the partner knows of the user who opens an account.
 */
class SignUpConfig(
    val opaqueId: String,
    val userInfo: UserInfo,
    val utmParams: UtmParams? = null,
    val retargeting: Boolean? = null,
) {
    class UserInfo(val userId: String, val idType: String)

    class UtmParams(
        val utmCampaign: String? = null,
        val utmContent: String? = null,
        val utmMedium: String? = null,
        val utmSource: String? = null,
        val utmTerm: String? = null,
    )
}
