/*
 * Holds one compile-time constant that keeps debug behavior switched off.
 */
package com.elridex.lkbunko;

public final class AppConfig {

    public static final boolean DEBUG = false;

}
