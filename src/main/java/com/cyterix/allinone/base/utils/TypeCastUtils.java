/*
 * Unboxes an Object to int; throws unless it is a non-null Integer.
 */
package com.cyterix.allinone.base.utils;

public class TypeCastUtils {
  public static int objToInt(Object obj) {
    return (Integer) obj;
  }
}
