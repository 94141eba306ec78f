package com.selvetia.pwapp

/** The notification that launched the app, as the platform identifies it. */
data class NotificationBody(val notificationId: String, val clientId: String?)

/** Keeps the launch notification until readNotification reports it as read. */
object DataTransferObject {
    private var notificationBody: NotificationBody? = null

    fun setNotificationBody(body: NotificationBody?) {
        notificationBody = body
    }

    fun takeNotificationBody(): NotificationBody? = notificationBody.also { notificationBody = null }
}
