/*
 * Notice data holding an optional localized message.
 */
package com.solnofen.fxtrade.notice

data class OAUNoticeModel(
    val message: I18NConfigString? = null,
)
