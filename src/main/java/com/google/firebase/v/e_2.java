/*
 * Returns the Kotlin standard library's version text, or null when its class cannot be loaded at
 * runtime.
 */
package com.google.firebase.v;

public final class e_2 {
   public static String a() {
      try {
         String version = kotlin.KotlinVersion.CURRENT.toString();
         return version;
      } catch (NoClassDefFoundError e) {
         return null;
      }
   }
}
