/*
 * Holds one constant: the permission name string for the push info provider.
 */
package com.pelbelor.english.aphone;

public final class PushConfig {
  public static final class PushPermission {
      public static final String PUSH_PROVIDER_PERMISSION = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.zhl.qlyy.aphone";
  }
}
