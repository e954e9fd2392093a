/*
 * Declares f_2 components in two ways: a fixed value built from a name and a version, or one built
 * later from the container's Context, where a_2 turns the Context into the string that takes the
 * version's place.
 */
package com.google.firebase.v;

import android.content.Context;

import com.google.firebase.components.q;

public class h {

   public static com.google.firebase.components.d_2<?> a(String name, String version) {
      return com.google.firebase.components.d_2.a(f_2.a(name, version), f_2.class);
   }

   public static com.google.firebase.components.d_2<?> a(String name, a_2<Context> extractor) {
      com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.b(f_2.class);
      // Declaring the Context dependency is what lets access$900 fetch a Context from the
      // container.
      builder.a(q.d(Context.class));
      builder.a(g.a(name, extractor));
      return builder.b();
   }

   static f_2 access$900(String name, a_2 extractor, com.google.firebase.components.e_2 container) {
      return f_2.a(name, extractor.a((Context)container.a(Context.class)));
   }

   public interface a_2<T> {
      String a(T value);
   }
}
