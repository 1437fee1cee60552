package com.norlazo.models.menuItems

/**
 * Enum of supported menu item types.
 */
enum class PageType {
    /**
     * Launches the audio player activity/view
     */
    PLAYER,

    /**
     * Launches the recent songs list activity/view
     */
    RECENT_SONGS,

    /**
     * Launches the stations list activity/view
     */
    STATIONS,

    /**
     * Launches the on-demand list activity/view
     */
    ONDEMAND,

    /**
     * Launches the shoutout (CallerAlert/CallerPaging) setup activity/view
     */
    SHOUTOUT,

    /**
     * Launches the alarm setup activity/view
     */
    ALARM,

    /**
     * Displays a featured web page
     */
    FEATURED_WEB_PAGE,

    /**
     * Displays external web pages, such as linked documents and other static content.
     */
    EXTERNAL_WEB_PAGE,

    /**
     * Displays a web page
     */
    WEB_PAGE,

    /**
     * Displays social information, such as platforms to follow or participate in conversation.
     */
    SOCIAL,

    /**
     * Displays generic messages that alert the user of various things
     */
    NOTICES,

    /**
     * Loads the list of available timers for setup
     */
    SLEEP_TIMER,

    /**
     * Loads the Today's Bible Verse functionality
     */
    BIBLE_VERSE,

    /**
     * Loads the Developer Mode module
     */
    DEVELOPER
}
