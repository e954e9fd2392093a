// "I have an account" screen (opened by MainActivity): e-mail and password sign-in, then the account
// stored under usersNew/<uid> is restored on this device and the main menu opens with a cleared back
// stack, as after sign-up in ActivityChooseName. A wrong e-mail or password shows a message and stays.
package com.dalnevik.henrik.boardgames.signup;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.dalnevik.henrik.boardgames.ActivityBackground;
import com.dalnevik.henrik.boardgames.ActivityBaseNew;
import com.dalnevik.henrik.boardgames.AppUtilsKt;
import com.dalnevik.henrik.boardgames.Helpclasses.ProgressDialog;
import com.dalnevik.henrik.boardgames.account.DalnevikAccountNew;
import com.dalnevik.henrik.checkers.R;

import kotlin.Unit;

/**
 * Extends ActivityBaseNew for checkSavedState, getMRootRef and restoreAccount.
 */
public final class ActivityLoginEmail extends ActivityBaseNew {
    /**
     * Created in onCreate; signIn relies on it, so onCreate must have got past checkSavedState.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When checkSavedState returns false nothing else is set up: no layout, dialog or
        // listeners.
        if (!checkSavedState(bundle)) return;
        setContentView(R.layout.activity_login_email);
        progressDialog = new ProgressDialog(this, null, 0);
        progressDialog.setTitle(getString(R.string.loading));
        // Not cancelable, so it stays up until the sign-in and the account read answer.
        progressDialog.setCancelable(false);
        progressDialog.hideButtons();
        EditText emailText = findViewById(R.id.edt_login_email);
        EditText passwordText = findViewById(R.id.edt_login_password);
        // Editing either field clears an error shown on the label
        AppUtilsKt.afterTextChanged(emailText, () -> { showLabel(R.string.login_email, R.color.darkBlack); return Unit.INSTANCE; });
        AppUtilsKt.afterTextChanged(passwordText, () -> { showLabel(R.string.login_email, R.color.darkBlack); return Unit.INSTANCE; });
        findViewById(R.id.btn_login_continue).setOnClickListener(view ->
                signIn(emailText.getText().toString().trim(), passwordText.getText().toString()));
    }

    private void showLabel(int text, int color) {
        TextView label = findViewById(R.id.txt_login_email_label);
        label.setText(text);
        label.setTextColor(ContextCompat.getColor(this, color));
    }

    private void signIn(String email, String password) {
        // Checked before any network call: an invalid e-mail such as "norecord@" or an empty
        // password gets the same message as a failed sign-in.
        if (!AppUtilsKt.isValidEmail(email) || password.isEmpty()) {
            showLabel(R.string.login_wrong, R.color.red);
            return;
        }
        // Shown only after the local check passes; every path below dismisses it.
        progressDialog.show();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // An activity-scoped listener, which the Task API removes when this activity stops.
        auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this, task -> {
            FirebaseUser user = auth.getCurrentUser();
            // A wrong password and an unknown e-mail end here alike and show the same message.
            if (!task.isSuccessful() || user == null) {
                progressDialog.dismiss();
                showLabel(R.string.login_wrong, R.color.red);
                return;
            }
            // A single read, so no database listener stays attached afterwards.
            getMRootRef().child("usersNew").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    progressDialog.dismiss();
                    // getValue gives null when usersNew/<uid> does not exist.
                    DalnevikAccountNew account = snapshot.getValue(DalnevikAccountNew.class);
                    if (account == null) {
                        // Signed in but no account record: sign out again so no half login remains.
                        auth.signOut();
                        showLabel(R.string.login_no_account, R.color.red);
                        return;
                    }
                    // Runs before the menu starts, so the menu sees the restored name, country and
                    // points.
                    restoreAccount(account);
                    Intent intent = new Intent(ActivityLoginEmail.this, ActivityBackground.class);
                    // Together the flags drop this screen and the start screen, so Back from the
                    // menu does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Same page index as after sign-up, so both paths open the menu on the same
                    // page.
                    intent.putExtra("menuItem", 1);
                    startActivity(intent);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    progressDialog.dismiss();
                    auth.signOut();
                    showLabel(R.string.login_error, R.color.red);
                }
            });
        });
    }
}
