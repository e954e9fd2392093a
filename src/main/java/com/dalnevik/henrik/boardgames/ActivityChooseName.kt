/*
 * Lets a new player pick a username and country, then creates an anonymous account. Pressing Done
 * or the continue button runs local validation, then a single read of the usernames node keyed by
 * the lowercased name. Only when that key is absent does it sign in anonymously, build the account
 * and open ActivityBackground. The country is preselected in onCreate and written to the myCountry
 * preference on each pick. Error text replaces the username label and is cleared on the next edit.
 */
package com.dalnevik.henrik.boardgames

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.ktx.Firebase
import com.dalnevik.henrik.boardgames.Helpclasses.ProgressDialog
import com.dalnevik.henrik.boardgames.account.DalnevikAccountNew
import com.dalnevik.henrik.checkers.R
import com.mukesh.countrypicker.Country
import com.mukesh.countrypicker.CountryPicker
import com.mukesh.countrypicker.listeners.OnCountryPickerListener
import java.util.Locale
import android.widget.Button

class ActivityChooseName : ActivityBaseNew() {
    /**
     * Each getter calls findViewById on every access, so these views are not cached and only
     * resolve after setContentView in onCreate.
     */
    private val img_country: ImageView get() = findViewById(R.id.img_country)
    private val txt_country: TextView get() = findViewById(R.id.txt_country)
    private val txt_username_label: TextView get() = findViewById(R.id.txt_username_label)
    private val edt_username: EditText get() = findViewById(R.id.edt_username)
    private val btn_continue: Button get() = findViewById(R.id.btn_continue)
    /**
     * Set to the usernames node in onCreate; checkUsernameAvailable must not run before that.
     */
    lateinit var database: DatabaseReference
    private lateinit var auth: FirebaseAuth

    /**
     * Built in onCreate as a non-cancelable loading dialog, shown during the availability check
     * and dismissed on each outcome of the check or the sign-in.
     */
    var progressDialog: ProgressDialog? = null
        private set

    /**
     * Starts CountryPicker dialog.
     */
    private fun showCountryPicker() {
        // The listener updates the flag, the name and the myCountry preference together, so they
        // stay in step after a pick.
        val builder = CountryPicker.Builder().with(this)
        builder.listener(object : OnCountryPickerListener {
            override fun onSelectCountry(country: Country) {
                img_country.setImageResource(country.code.getCountryFlagRes(this@ActivityChooseName))
                txt_country.text = country.getName()
                setStringPref("myCountry", country.code)
            }
        })
        val picker = builder.build()
        picker.showDialog(this)
    }

    /**
     * Sets the default label for username
     */
    private fun setDefaultLabel() {
        // Runs on every text change, so an error written by showUsernameError disappears as soon
        // as the user edits the name.
        txt_username_label.text = "Username"
        txt_username_label.setTextColor(ContextCompat.getColor(this, R.color.darkBlack))
    }

    /**
     * Checks if the username is valid.
     */
    private fun checkUsername() {
        // Local rules are checked first, so the network lookup only happens for names that pass
        // them.
        val username = edt_username.text.toString()
        val errorMessage = validateUsername(username)
        if (errorMessage != null) {
            showUsernameError(errorMessage)
            return
        }
        checkUsernameAvailable(username)
    }

    /**
     * Checks in the database if the username is available.
     */
    private fun checkUsernameAvailable(username: String) {
        if (isNetworkConnected()) {
            progressDialog?.show()
            // The key is the lowercased name, so the check ignores case: "Bob" and "bob" hit the
            // same child.
            val query = database.child(username.lowercase(Locale.getDefault()))
            query.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A missing child means the name is free; the progress dialog stays up and
                    // createAccount dismisses it.
                    if (!dataSnapshot.exists()) {
                        // The username is available.
                        createAccount(username)
                        // Create the account and save in database.
                        return
                    }
                    // The username is already in use.
                    showUsernameError("Username already in use")
                    progressDialog?.dismiss()
                }

                // A cancelled read leaves the name unchecked and creates no account.
                override fun onCancelled(databaseError: DatabaseError) {
                    progressDialog?.dismiss()
                    showToast("Error occured. Please check your internet connection")
                }
            })
        } else {
            showToast("You need an internet connection")
        }
    }

    /**
     * Checks if the username is valid.
     */
    private fun validateUsername(username: String): String? {
        // Rules run in order and the first failure is returned; length bounds are inclusive, so
        // "ab" gets the minimum message, a 15-character name the maximum one, and 3 to 14
        // characters pass.
        if (username.length < 3) return "Username minimum 3 letters!"
        if (username.length > 14) return "Username maximum 14 letters!"
        if (username.containsProfanity()) return "Username not allowed"
        // Firebase Realtime Database forbids these characters in keys, and the name becomes a
        // child key in checkUsernameAvailable.
        if (!isValidUsername(username)) return "Username cannot contain / . # [ ] $"
        return null
    }

    /**
     * Displays an error under the username editText.
     */
    private fun showUsernameError(error: String) {
        txt_username_label.text = error
        txt_username_label.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.red
            )
        )
    }

    /**
     * Creates a new user and saves it in the database.
     */
    private fun createAccount(username: String) {
        // Passing the activity scopes the listener to it, so the callback is dropped if the
        // activity stops before sign-in completes.
        auth.signInAnonymously().addOnCompleteListener(this) { task : Task<AuthResult> ->
            if (task.isSuccessful) {
                progressDialog?.dismiss()
                val player = DalnevikAccountNew(username, getCountry(), packageName = applicationContext.packageName)
                restoreAccount(player)
                // The non-null assertion relies on a successful sign-in having set the current
                // user.
                val user = auth.currentUser!!
                saveAccount(user.uid, player)
                // Finally open the background activity.
                val intent = Intent(
                    this,
                    ActivityBackground::class.java
                )
                // Clearing the task removes this screen from the back stack, so Back cannot return
                // to name selection.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("menuItem", 1)
                startActivity(intent)
            } else {
                progressDialog?.dismiss()
                showToast("Error occured. Please check your internet connection")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_name_new)
        // Only the Done action is consumed; returning false leaves other actions to the default
        // handling.
        edt_username.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkUsername()
                return@setOnEditorActionListener true
            }
            false
        }
        progressDialog =
            ProgressDialog(this).apply {
                setTitle(getString(R.string.loading))
                setCancelable(false)
            }
        progressDialog?.dismiss()
        auth = Firebase.auth
        btn_continue.setOnClickListener { checkUsername() }
        txt_country.setOnClickListener { showCountryPicker() }
        img_country.setOnClickListener { showCountryPicker() }
        database = FirebaseDatabase.getInstance().reference.child("usernames")
        // Preselect a country from the CountryPicker, falling back to the US.
        val picker = CountryPicker.Builder().with(this).build()
        // A null result takes the fallback branch.
        val country = picker.getCountryFromSIM()
        if (country != null) {
            img_country.setImageResource(country.code.getCountryFlagRes(this))
            txt_country.text = country.getName()
            setStringPref("myCountry", country.code)
        } else {
            img_country.setImageResource("US".getCountryFlagRes(this))
            txt_country.text = "United States"
            setStringPref("myCountry", "US")
        }
        edt_username.afterTextChanged { setDefaultLabel() }
    }
}
