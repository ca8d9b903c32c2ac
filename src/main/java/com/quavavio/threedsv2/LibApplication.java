/*
 * Declares three static JNI methods, a, c and u, that are implemented in native code.
 */
package com.quavavio.threedsv2;

public class LibApplication {
  public static native Object a(Object paramObject);
  
  public static native void c(Object paramObject1, Object paramObject2, Object paramObject3, Object paramObject4);
  
  public static native void u();
}
