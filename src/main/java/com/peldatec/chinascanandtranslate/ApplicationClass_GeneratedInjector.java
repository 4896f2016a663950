/*
 * Declares the one method a Dagger component implements to inject ApplicationClass.
 */
package com.peldatec.chinascanandtranslate;

public interface ApplicationClass_GeneratedInjector {
  void injectApplicationClass(ApplicationClass applicationClass);
}
