/*
 * Empty abstract class with no members, so it cannot be instantiated directly.
 */
package com.lanretix.android.mamoru.commons;

public abstract class UtilityHolder {
}
