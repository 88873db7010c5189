/*
 * Wraps a vouchers array; when the key is absent, the list defaults to empty.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserVoucherList(
    val vouchers: List<UserVoucher> = listOf(),
)
