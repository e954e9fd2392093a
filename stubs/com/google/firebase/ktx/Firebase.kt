// Stand-in for Firebase KTX (com.google.firebase.ktx.Firebase): the receiver object of the ktx extensions.
package com.google.firebase.ktx

object Firebase
