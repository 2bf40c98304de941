/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.landarix.flora.receiver;

public class FirebaseReceiver  {
}
