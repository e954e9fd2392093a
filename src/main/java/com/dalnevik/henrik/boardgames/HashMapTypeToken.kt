/*
 * Gson type token letting getOnlineFriends deserialize a String-to-String HashMap.
 */
package com.dalnevik.henrik.boardgames

import com.google.gson.reflect.TypeToken
import java.util.HashMap

class HashMapTypeToken : TypeToken<HashMap<String, String>?>()
