/*
 * Hilt entry-point interface installed in the activity component; its one method injects the
 * fields of a CropActivity.
 */
package com.peldatec.chinascanandtranslate.activities;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface CropActivity_GeneratedInjector {
  void injectCropActivity(CropActivity cropActivity);
}
