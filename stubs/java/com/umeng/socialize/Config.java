/*
 * Stand-in for Umeng share's Config (share SDK, not served by a registry): the debug switch.
 */
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
