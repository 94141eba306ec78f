package com.selvetia.pwapp

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

fun Context.resById(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

interface OnSingleChoiceItemClickListener {
    fun onItemClick(dialogInterface: DialogInterface, position: Int)
}

/** A single-choice list that hands the chosen position to the listener and closes. */
fun showSingleChoiceDialog(
    activity: Activity,
    title: Int,
    checkedPosition: Int,
    items: Array<String?>,
    listener: OnSingleChoiceItemClickListener
) {
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setSingleChoiceItems(items.map { it.orEmpty() }.toTypedArray<CharSequence>(), checkedPosition) { dialog, position ->
            listener.onItemClick(dialog, position)
            dialog.dismiss()
        }
        .show()
}

/** The Android permission that a page's resource request needs, or null when it needs none. */
fun permissionFor(resource: String): String? = when (resource) {
    PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
    PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
    else -> null
}

/** Settles the page's pending permission request with the resources whose permission the user allowed. */
fun handlePermissionResult(activity: MainActivity) {
    val request = activity.permissionRequest ?: return
    val allowed = request.resources.filter {
        val permission = permissionFor(it)
        permission == null || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }
    if (allowed.isEmpty()) request.deny() else request.grant(allowed.toTypedArray())
    activity.permissionRequest = null
}
