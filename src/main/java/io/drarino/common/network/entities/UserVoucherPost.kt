/*
 * Holds one voucher id; the annotation asks Moshi codegen for its adapter.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserVoucherPost(
    val voucherId: String,
)
