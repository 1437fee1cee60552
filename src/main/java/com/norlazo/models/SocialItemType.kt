package com.norlazo.models

/**
 * How a social button's moreInfo is read: a page, an SMS number, an email address or a phone number.
 */
enum class SocialItemType {
    WEB_PAGE,
    SMS,
    EMAIL,
    PHONE_NUMBER
}
