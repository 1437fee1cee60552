/*
 * Checks runtime permissions with ContextCompat and treats a list as granted only when every entry
 * is granted; an empty list counts as granted, because all() is true when there are no elements.
 */
package com.prinorel.core.utils

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

fun isPermissionGranted(context: Context, permission: String): Boolean =
    arePermissionsGranted(context, listOf(permission))

fun arePermissionsGranted(context: Context, permissions: List<String>): Boolean = permissions
    .all { permission -> ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED }
