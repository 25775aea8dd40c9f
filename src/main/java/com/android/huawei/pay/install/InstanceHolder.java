/*
 * Holds the PayAppChecker singleton, created when this class is first initialised, which happens
 * on the first getInstance call.
 */
package com.android.huawei.pay.install;

final class InstanceHolder
{
  static PayAppChecker instance = new PayAppChecker((byte)0);
}
