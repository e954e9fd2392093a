/*
 * Holds one token string and bases equality, hash code and toString on that token alone, through
 * helpers in o; a() returns the token. An object that is not a c_2 is never equal.
 */
package com.google.firebase.u;

import com.google.android.gms.common.internal.o;

public class c_2 {
   private String a;

   public boolean equals(Object other) {
      if(!(other instanceof c_2)) {
         return false;
      } else {
         c_2 that = (c_2)other;
         return o.a(this.a, that.a);
      }
   }

   public int hashCode() {
      return o.a(new Object[]{this.a});
   }

   public String toString() {
      o.a_2 helper = o.a(this);
      helper.a("token", this.a);
      return helper.toString();
   }

   public c_2(String token) {
      this.a = token;
   }

   public String a() {
      return this.a;
   }
}
