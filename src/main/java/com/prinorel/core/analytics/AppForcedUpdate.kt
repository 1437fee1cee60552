/*
 * Analytics event under SPLASH/Forced Update, labeled with the version.
 */
package com.prinorel.core.analytics

class AppForcedUpdate(version: String) : AnalyticsEvent("SPLASH", "Forced Update", version)
