/*
 * Joins name/version pairs into text: the f_2 set given to the constructor is formatted once, and
 * a() appends the set from d_2 whenever that set is not empty. b() declares i as depending on the
 * set of f_2 and built through b_2.
 */
package com.google.firebase.v;

import com.google.firebase.components.q;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements i {
   private final String a;
   private final d_2 b;

   c_2(Set<f_2> libraryVersions, d_2 heartBeatInfo) {
      this.a = a(libraryVersions);
      this.b = heartBeatInfo;
   }

   public static com.google.firebase.components.d_2<i> b() {
      com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(i.class);
      builder.a(q.f(f_2.class));
      builder.a(b_2.a());
      return builder.b();
   }

   public String a() {
      if(this.b.a().isEmpty()) {
         return this.a;
      } else {
         return this.a + " " + a(this.b.a());
      }
   }

   /**
    * Each entry becomes a()/b() with one space between entries and none at the end; e.g. (x,1) and
    * (y,2) give x/1 y/2 in the set's iteration order, and an empty set gives an empty string.
    */
   private static String a(Set<f_2> libraryVersions) {
      StringBuilder builder = new StringBuilder();
      Iterator<f_2> iterator = libraryVersions.iterator();

      while(iterator.hasNext()) {
         f_2 libraryVersion = iterator.next();
         builder.append(libraryVersion.a());
         builder.append('/');
         builder.append(libraryVersion.b());
         if(iterator.hasNext()) {
            builder.append(' ');
         }
      }

      return builder.toString();
   }

   static i access$900(com.google.firebase.components.e_2 container) {
      return new c_2(container.b(f_2.class), d_2.b());
   }
}
