/*
 * True only when the extension is a BankCard whose card data is corporate.
 */
@file:JvmName("PaymentOptionCardBinding_ExtKt")

package io.drarino.common.network.entities

val PaymentOptionCardBinding.isCorporateCard
    get() = (extension as? PaymentOptionExtension.BankCard)?.data?.isCorporateCard ?: false
