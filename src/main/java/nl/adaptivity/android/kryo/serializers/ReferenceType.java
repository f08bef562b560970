/*
 * Names two reference strengths, soft and weak, as enum constants.
 */
package nl.adaptivity.android.kryo.serializers;

public enum ReferenceType {
  SOFTREF, WEAKREF
}
