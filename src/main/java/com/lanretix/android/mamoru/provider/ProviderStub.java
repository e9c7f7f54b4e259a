/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.lanretix.android.mamoru.provider;

public abstract class ProviderStub {}
