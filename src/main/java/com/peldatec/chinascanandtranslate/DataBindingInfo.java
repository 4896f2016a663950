/*
 * An empty class that holds no state and has only a public no-argument constructor.
 */
package com.peldatec.chinascanandtranslate;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
