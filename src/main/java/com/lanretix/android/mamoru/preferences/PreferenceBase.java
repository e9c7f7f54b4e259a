/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.lanretix.android.mamoru.preferences;

public abstract class PreferenceBase {
}
