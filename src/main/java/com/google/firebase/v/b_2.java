/*
 * Shared instance returned by a(); its a(container) hands the container to c_2.access$900, and
 * c_2.b() uses it to build i.
 */
package com.google.firebase.v;

final class b_2 implements com.google.firebase.components.h {
   private static final b_2 a = new b_2();

   private b_2() {
   }

   public static com.google.firebase.components.h a() {
      return a;
   }

   public Object a(com.google.firebase.components.e_2 container) {
      return c_2.access$900(container);
   }
}
