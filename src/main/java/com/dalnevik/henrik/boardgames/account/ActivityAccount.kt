/*
 * Shows the account screen, where a registered user can change the password, log out or delete the
 * account, each through a dialog. Password change and deletion both start by reauthenticating with
 * the user's email and the typed password. Deletion then removes the database entries and the
 * topic subscription, waits, and deletes the Firebase user; if that fails it writes the account
 * back. One non-cancelable progress dialog, built in onCreate, is shown before each operation and
 * dismissed in every completion branch. Anonymous users see placeholder text in place of the email
 * and do not get the three action buttons.
 */
package com.dalnevik.henrik.boardgames.account

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton

import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.dalnevik.henrik.boardgames.ActivityBaseNew
import com.dalnevik.henrik.boardgames.ViewIds
import com.dalnevik.henrik.boardgames.Helpclasses.ProgressDialog
import com.dalnevik.henrik.boardgames.Helpclasses.RewardDialog
import com.dalnevik.henrik.boardgames.isValidPasswordLength
import com.dalnevik.henrik.boardgames.setVisibleOrGone
import com.dalnevik.henrik.checkers.R
import java.util.Locale

class ActivityAccount : ActivityBaseNew() {
    /**
     * Null until onCreate assigns it; the ?. calls elsewhere do nothing before then.
     */
    var loadingDialog: ProgressDialog? = null

    /**
     * Requires a signed-in user with an email, otherwise the !! calls throw. The caller shows
     * loadingDialog before calling. The uid is read up front so the restore on failure can still
     * use it.
     */
    private fun reauthenticateAndDelete(password: String) {

        val authentication = FirebaseAuth.getInstance()
        val user = authentication.currentUser!!
        val uid = user.uid
        val email = user.email!!
        val credential = EmailAuthProvider.getCredential(email, password)

        // The account can only be removed after a fresh sign-in with its password
        user.reauthenticate(credential).addOnCompleteListener {task ->
            if(task.isSuccessful) {
                // Data is removed before the Firebase user is deleted; if the deletion fails, the
                // else branch below puts buildAccount() back under the same uid.
                removeUserData(uid, username)
                FirebaseMessaging.getInstance().unsubscribeFromTopic(uid)
                // The no-argument Handler posts to the looper of the thread running this listener,
                // so the delete starts 1500 ms later on that thread.
                Handler().postDelayed({
                    user.delete().addOnCompleteListener {
                        loadingDialog?.dismiss()
                        if (it.isSuccessful) logUserOut(true) else {
                            // The account stays, so the data removed above is written back.
                            saveAccount(uid, buildAccount())
                            showToast("Error occured. Please check your internet connection")
                        }
                    }
                }, 1500)
            } else {
                loadingDialog?.dismiss()
                showToast("Wrong password")
            }
        }
    }

    /**
     * The username key is lowercased with the device locale, so "Player1" clears
     * usernames/player1.
     */
    private fun removeUserData(userId: String, username: String) {
        mRootRef.child("usersNew").child(userId).removeValue()
        mRootRef.child("usernames").child(username.lowercase(Locale.getDefault())).removeValue()
    }

    /**
     * Unlike deletion, this method shows loadingDialog itself. Each of the three outcomes (wrong
     * password, update failed, success) dismisses it before its toast.
     */
    private fun updatePassword(currentPassword: String, newPassword: String) {
        loadingDialog?.show()
        val authentication = FirebaseAuth.getInstance()
        val user = authentication.currentUser!!
        val email = user.email!!
        val credential = EmailAuthProvider.getCredential(email, currentPassword)

        user.reauthenticate(credential).addOnCompleteListener {
            if(it.isSuccessful) {
                user.updatePassword(newPassword).addOnCompleteListener { updateTask ->
                    if(updateTask.isSuccessful) {
                        loadingDialog?.dismiss()
                        showToast("Password successfully changed")
                    } else {
                        loadingDialog?.dismiss()
                        showToast("Error changing password")
                    }
                }
            } else {
                loadingDialog?.dismiss()
                showToast("Wrong password")
            }
        }

    }

    /**
     * Any exception while building or showing the dialog is caught with no feedback, and the
     * dialog does not appear.
     */
    private fun showDeleteAccountDialog() {
        try {
            val dialog = Dialog(this)
            val view = layoutInflater.inflate(R.layout.dialog_delete_account, null)
            dialog.setContentView(view)


            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            // Opens the keyboard together with the dialog, for the field that gets focus at the
            // end of this method.
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

            val editText = view.findViewById<EditText>(R.id.edt_delete_password)
            val btnOk = view.findViewById<Button>(R.id.btn_password_ok_delete)

            btnOk.setOnClickListener {
                val password = editText.text.toString()


                // When the check fails, only a toast appears and the dialog stays open, so the
                // user can type again.
                if(password.isValidPasswordLength()) {
                    dialog.dismiss()
                    loadingDialog?.show()
                    reauthenticateAndDelete(password)
                } else {
                    showToast("Password 6-19 characters")
                }

            }

            editText?.requestFocus()
            dialog.show()
        } catch (e: Exception) {
        }
    }

    private fun showChangePasswordDialog() {
        try {
            val dialog = Dialog(this)
            val view = layoutInflater.inflate(R.layout.dialog_change_password, null)
            dialog.setContentView(view)


            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

            val currentPasswordText = view.findViewById<EditText>(R.id.edt_current_password)
            val newPasswordText = view.findViewById<EditText>(R.id.edt_new_password)
            val btnOk = view.findViewById<Button>(R.id.btn_password_ok)

            btnOk.setOnClickListener {
                val currentPassword = currentPasswordText.text.toString()
                val newPassword = newPasswordText.text.toString()

                // Both lengths are checked before equality. For example, typing "abcdef" in both
                // fields passes the length test and then shows the "equal" toast, and the dialog
                // stays open.
                if(currentPassword.isValidPasswordLength() && newPassword.isValidPasswordLength()) {
                    if (currentPassword != newPassword) {
                        dialog.dismiss()
                        updatePassword(currentPassword, newPassword)
                    } else {
                        showToast("Old and new password are equal")
                    }

                } else {
                    showToast("Old and new password 6-19 characters")
                }
            }

            currentPasswordText?.requestFocus()
            dialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * The confirm lambda calls logUserOut with its default argument. The account-deletion path
     * instead calls logUserOut(true).
     */
    fun showLogoutDialog() {
        val reward = RewardDialog(this)
        reward.showConfirm(
            getString(R.string.log_out_question),
            null,
            getString(R.string.log_out_are_you_sure),
            getString(R.string.cancel),
            getString(R.string.log_out)) { logUserOut() }
        // Applied after showConfirm has filled in the texts and before the dialog is shown.
        reward.setTitleColor(Color.parseColor("#ff1919"))
        reward.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        initDatabase()
        findViewById<EditText>(ViewIds.edt_username).setText(username)
        // The email is shown only when isAnonymous is false. The three buttons below use the
        // same flag, so they are hidden exactly when the placeholder text is shown.
        if(!isAnonymous) findViewById<EditText>(ViewIds.edt_account_email).setText(FirebaseAuth.getInstance().currentUser!!.email)
        else findViewById<EditText>(ViewIds.edt_account_email).setText("ACCOUNT NOT REGISTERED")
        findViewById<Button>(ViewIds.btn_change_password).setVisibleOrGone(!isAnonymous)
        findViewById<Button>(ViewIds.btn_logout).setVisibleOrGone(!isAnonymous)
        findViewById<Button>(ViewIds.btn_delete_account1).setVisibleOrGone(!isAnonymous)
        // The back and logout buttons are looked up with ?., but the other buttons are not, so a
        // layout missing them would throw here.
        findViewById<ImageButton>(ViewIds.btn_back_account)?.setOnClickListener { onBackPressed() }
        findViewById<Button>(ViewIds.btn_logout)?.setOnClickListener { showLogoutDialog() }
        findViewById<Button>(ViewIds.btn_change_password).setOnClickListener { showChangePasswordDialog() }
        findViewById<Button>(ViewIds.btn_delete_account1).setOnClickListener { showDeleteAccountDialog() }
        // Made non-cancelable so the user cannot close it while a reauthentication or delete is
        // still pending.
        loadingDialog = ProgressDialog(this).apply {
            setTitle(getString(R.string.loading))
            setCancelable(false)
            hideButtons()
        }
    }
}

// Property-style and receiver-style access under the names this file uses (Kotlin gives no property
// syntax for a Kotlin-declared fun getX(); isValidPasswordLength is a plain function).
private val ActivityBaseNew.username get() = getUsername()
private val ActivityBaseNew.isAnonymous get() = isAnonymous()
/**
 * Inside this extension the one-argument call resolves to the imported top-level
 * isValidPasswordLength, not back to this extension, which takes no arguments.
 */
private fun String.isValidPasswordLength() = isValidPasswordLength(this)
