/*
 * Lets a user who is already signed in attach an e-mail and password to their Firebase account.
 * The continue button is ignored while a stored temporary ban is active; otherwise
 * validateAndSubmit checks the e-mail, then the password, and passes both to createAccount only if
 * both pass. createAccount links the credential to the current user, and on success writes
 * buildAccount() under usersNew/<uid> and closes the screen. On failure it marks the e-mail label
 * red and counts the attempt, and incrementAttempts stores a five-minute ban timestamp in a
 * preference that isTempBanned reads.
 */
package com.dalnevik.henrik.boardgames.signup;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.ktx.AuthKt;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.ktx.Firebase;
import com.dalnevik.henrik.boardgames.ActivityBaseNew;
import com.dalnevik.henrik.boardgames.ViewIds;
import com.dalnevik.henrik.boardgames.Helpclasses.ProgressDialog;
import com.dalnevik.henrik.boardgames.AppUtilsKt;
import com.dalnevik.henrik.checkers.R;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ActivityCompleteRegistration extends ActivityBaseNew {
    private HashMap _$_findViewCache;
    /**
     * Counts failures for this activity instance only; it is not persisted, so a recreated
     * activity starts again from 0.
     */
    private int failedAttempts;
    private FirebaseAuth firebaseAuth;
    /**
     * False means the password field is masked, so the first tap on the eye icon reveals it.
     */
    private boolean passwordVisible;
    private ProgressDialog progressDialog;

    private final void incrementAttempts() {
        // The count starts at 0 and rises on each failure. When a failure arrives with the count
        // already at 6, which is the seventh here, the ban is written and the count resets to 0
        // instead of rising.
        if (this.failedAttempts == 6) {
            showToast("You have tried too many times, please wait 5 minutes");
            // Block further attempts for five minutes
            StringBuilder sb = new StringBuilder();
            // Stores the ban end as epoch milliseconds in text form: now plus 300000 ms, which is
            // five minutes, so now = 1000000 gives "1300000".
            sb.append(System.currentTimeMillis() + 300000);
            sb.append("");
            setStringPref("complete_tempban", sb.toString());
            this.failedAttempts = 0;
            return;
        }
        this.failedAttempts++;
    }

    /**
     * Returns false when no ban was ever stored (empty preference), otherwise true while the
     * current time is below the stored end. With a stored end of 1300000, time 1299999 is still
     * banned and 1300000 is not.
     */
    private final boolean isTempBanned() {
        long currentTimeMillis = System.currentTimeMillis();
        String stringPref = getStringPref("complete_tempban");
        boolean expired = false;
        if (!Intrinsics.areEqual(stringPref, "")) {
            if (currentTimeMillis >= Long.parseLong(stringPref)) {
                expired = true;
            }
            return !expired;
        }
        return false;
    }

    /**
     * Restores both labels to their default text and dark colour, undoing the red error text set
     * by validateAndSubmit and createAccount.
     */
    private final void resetLabelColors() {
        TextView emailLabel = (TextView) _$_findCachedViewById(ViewIds.txt_email_label);
        Intrinsics.checkNotNullExpressionValue(emailLabel, "txt_email_label");
        emailLabel.setText("E-mail");
        ((TextView) _$_findCachedViewById(ViewIds.txt_email_label)).setTextColor(ContextCompat.getColor(this, R.color.darkBlack));
        TextView passwordLabel = (TextView) _$_findCachedViewById(ViewIds.txt_password_label);
        Intrinsics.checkNotNullExpressionValue(passwordLabel, "txt_password_label");
        passwordLabel.setText("App Password");
        ((TextView) _$_findCachedViewById(ViewIds.txt_password_label)).setTextColor(ContextCompat.getColor(this, R.color.darkBlack));
    }

    /**
     * Picks the icon and transformation from the state before the flip, then flips the flag last.
     * Changing the transformation method can move the caret, so the selection is put back at the
     * end of the text.
     */
    private final void togglePasswordMask() {
        if (this.passwordVisible) {
            ((ImageView) _$_findCachedViewById(ViewIds.img_password_visible)).setImageResource(R.drawable.ic_not_visible);
            EditText passwordText = (EditText) _$_findCachedViewById(ViewIds.edt_signup_password);
            Intrinsics.checkNotNullExpressionValue(passwordText, "edt_signup_password");
            passwordText.setTransformationMethod(new PasswordTransformationMethod());
        } else {
            ((ImageView) _$_findCachedViewById(ViewIds.img_password_visible)).setImageResource(R.drawable.ic_visible);
            EditText passwordText = (EditText) _$_findCachedViewById(ViewIds.edt_signup_password);
            Intrinsics.checkNotNullExpressionValue(passwordText, "edt_signup_password");
            passwordText.setTransformationMethod(null);
        }
        EditText passwordText = (EditText) _$_findCachedViewById(ViewIds.edt_signup_password);
        Intrinsics.checkNotNullExpressionValue(passwordText, "edt_signup_password");
        passwordText.setSelection(passwordText.getText().length());
        this.passwordVisible = !this.passwordVisible;
    }

    public final ProgressDialog getProgressDialog() {
        return this.progressDialog;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (checkSavedState(bundle)) {
            setContentView(R.layout.activity_complete_registration);
            initDatabase();
            attachTextWatchers();
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            Intrinsics.checkNotNullExpressionValue(firebaseDatabase, "FirebaseDatabase.getInstance()");
            Intrinsics.checkNotNullExpressionValue(firebaseDatabase.getReference().child("usernames"), "FirebaseDatabase.getInst\u2026erence.child(\"usernames\")");
            // The loading dialog cannot be cancelled and shows no buttons, so it stays up until
            // createAccount's completion callback dismisses it.
            ProgressDialog loadingDialog = new ProgressDialog(this, null, 0);
            String string = getString(R.string.loading);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.loading)");
            loadingDialog.setTitle(string);
            loadingDialog.setCancelable(false);
            loadingDialog.hideButtons();
            this.progressDialog = loadingDialog;
            this.firebaseAuth = AuthKt.getAuth(Firebase.INSTANCE);
            ((ImageView) _$_findCachedViewById(ViewIds.img_password_visible)).setOnClickListener(view -> togglePasswordMask());
            ((Button) _$_findCachedViewById(ViewIds.btn_signup_continue)).setOnClickListener(view -> {
                // While banned, a tap does nothing and shows no message.
                if (!isTempBanned()) {
                    EditText emailText = (EditText) _$_findCachedViewById(ViewIds.edt_signup_email);
                    Intrinsics.checkNotNullExpressionValue(emailText, "edt_signup_email");
                    String email = emailText.getText().toString();
                    EditText passwordText = (EditText) _$_findCachedViewById(ViewIds.edt_signup_password);
                    Intrinsics.checkNotNullExpressionValue(passwordText, "edt_signup_password");
                    validateAndSubmit(email, passwordText.getText().toString());
                }
            });
        }
    }

    public final void attachTextWatchers() {
        // Editing either field clears any error shown on the labels
        EditText passwordText = (EditText) _$_findCachedViewById(ViewIds.edt_signup_password);
        Intrinsics.checkNotNullExpressionValue(passwordText, "edt_signup_password");
        AppUtilsKt.afterTextChanged(passwordText, () -> {
            resetLabelColors();
            return Unit.INSTANCE;
        });
        EditText emailText = (EditText) _$_findCachedViewById(ViewIds.edt_signup_email);
        Intrinsics.checkNotNullExpressionValue(emailText, "edt_signup_email");
        AppUtilsKt.afterTextChanged(emailText, () -> {
            // Unlike the password watcher, which clears errors on every change, the e-mail watcher
            // leaves them in place when the field becomes empty.
            if (!Intrinsics.areEqual(emailText.getText().toString(), "")) {
                resetLabelColors();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Requires onCreate to have set firebaseAuth and a user to be signed in. A null firebaseAuth
     * throws an uninitialized-property exception, and a missing current user throws a
     * NullPointerException, before any linking starts.
     */
    private final void createAccount(String email, String password) {
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        Intrinsics.checkNotNullExpressionValue(credential, "EmailAuthProvider.getCredential(email, password)");
        if (this.firebaseAuth != null) {
            FirebaseUser currentUser = this.firebaseAuth.getCurrentUser();
            if (currentUser != null) {
                // Attach the e-mail credential to the current user account
                currentUser.linkWithCredential(credential).addOnCompleteListener(this, task -> {
                    Intrinsics.checkNotNullParameter(task, "task");
                    ProgressDialog dialog = getProgressDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (task.isSuccessful()) {
                        DatabaseReference usersRef = getMRootRef().child("usersNew");
                        FirebaseAuth auth = this.firebaseAuth;
                        if (auth == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("auth");
                            throw null;
                        }
                        // The current user is read again after linking, and its uid keys the
                        // record written under usersNew.
                        FirebaseUser user = auth.getCurrentUser();
                        if (user == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        usersRef.child(user.getUid()).setValue(buildAccount());
                        // finish() runs as soon as setValue has been started, without waiting for
                        // the write to complete.
                        finish();
                    } else {
                        // Every failed link, whatever its cause, is counted and reported with the
                        // same "already in use" text.
                        incrementAttempts();
                        TextView textView = (TextView) _$_findCachedViewById(ViewIds.txt_email_label);
                        Intrinsics.checkNotNullExpressionValue(textView, "txt_email_label");
                        textView.setText("E-mail already in use");
                        ((TextView) _$_findCachedViewById(ViewIds.txt_email_label)).setTextColor(ContextCompat.getColor(this, R.color.red));
                    }
                });
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("auth");
        throw null;
    }

    private final void validateAndSubmit(String email, String password) {
        // The e-mail is checked first, and the password is checked only once the e-mail passes, so
        // at most one label shows an error per tap.
        if (AppUtilsKt.isValidEmail(email)) {
            if (AppUtilsKt.isValidPasswordLength(password)) {
                createAccount(email, password);
                return;
            }
            TextView passwordLabel = (TextView) _$_findCachedViewById(ViewIds.txt_password_label);
            Intrinsics.checkNotNullExpressionValue(passwordLabel, "txt_password_label");
            passwordLabel.setText("Password 6-19 characters");
            ((TextView) _$_findCachedViewById(ViewIds.txt_password_label)).setTextColor(ContextCompat.getColor(this, R.color.red));
            return;
        }
        TextView emailLabel = (TextView) _$_findCachedViewById(ViewIds.txt_email_label);
        Intrinsics.checkNotNullExpressionValue(emailLabel, "txt_email_label");
        emailLabel.setText("E-mail - Invalid e-mail address");
        ((TextView) _$_findCachedViewById(ViewIds.txt_email_label)).setTextColor(ContextCompat.getColor(this, R.color.red));
    }

    /**
     * Looks each view up once per id and keeps it in a lazily created map. A null result from
     * findViewById is cached too, but since the map then returns null, the lookup is repeated on
     * the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this._$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
