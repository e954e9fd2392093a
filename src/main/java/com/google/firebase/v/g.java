/*
 * Holds a name and an extractor; a(container) passes both with the container to h.access$900,
 * which builds the f_2. Instances come only from the static a(name, extractor).
 */
package com.google.firebase.v;

final class g implements com.google.firebase.components.h {
   private final String a;
   private final h.a_2 b;

   private g(String name, h.a_2 extractor) {
      this.a = name;
      this.b = extractor;
   }

   public static com.google.firebase.components.h a(String name, h.a_2 extractor) {
      return new g(name, extractor);
   }

   public Object a(com.google.firebase.components.e_2 container) {
      return h.access$900(this.a, this.b, container);
   }
}
