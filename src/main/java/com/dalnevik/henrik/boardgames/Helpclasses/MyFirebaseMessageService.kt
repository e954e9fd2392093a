/*
 * Handles incoming push messages by copying their "banned" and "message" data fields into the
 * default shared preferences, under the keys "banned" and "newMessage", for other code to read
 * later. A field that is absent from a message leaves its stored value untouched. A private helper
 * can also post a toast and show a notification that opens MainActivity, creating the default
 * channel first on Android O and later.
 */
package com.dalnevik.henrik.boardgames.Helpclasses

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Toast
import androidx.annotation.Keep
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dalnevik.henrik.boardgames.MainActivity
import com.dalnevik.henrik.checkers.R

@Keep
class MyFirebaseMessageService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        val banned = remoteMessage.data["banned"]

        if(banned != null) {

            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            val editor = sharedPreferences.edit()
            // apply() writes asynchronously, so onMessageReceived returns without waiting for the
            // disk.
            editor.putString("banned", banned)
            editor.apply()
        }

        val message = remoteMessage.data["message"]

        if(message != null) {

            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            val editor = sharedPreferences.edit()
            editor.putString("newMessage", message)
            editor.apply()
        }
    }

    private fun sendNotification() {

        val handler = Handler(Looper.getMainLooper())
        // A toast needs a looper thread, so it is posted to the main thread rather than shown from
        // the caller's thread.
        handler.post {
            Toast.makeText(this@MyFirebaseMessageService, "Something", Toast.LENGTH_SHORT).show()
        }

        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP removes any activities above an existing MainActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_ONE_SHOT lets the pending intent fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        var channelId = "Default"

        val body = "hej"

        val notificationBuilder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_header_chess)
                .setContentTitle(body)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            var channelName = "Default channel"

            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id of 0 makes each new notification replace the previous one.
        notificationManager.notify(0, notificationBuilder.build())
    }




}
