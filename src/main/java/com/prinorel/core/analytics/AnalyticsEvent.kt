package com.prinorel.core.analytics

/**
 * One analytics event: AnalyticsHelper logs its category, action and label.
 */
open class AnalyticsEvent(val category: String, val action: String, val label: String)
