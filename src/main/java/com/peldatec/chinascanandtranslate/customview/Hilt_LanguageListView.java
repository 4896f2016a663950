package com.peldatec.chinascanandtranslate.customview;

import android.content.Context;
import android.widget.FrameLayout;

import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * A generated base class to be extended by the @dagger.hilt.android.AndroidEntryPoint annotated class. If using the Gradle plugin, this is swapped as the base class via bytecode transformation.
 */
public abstract class Hilt_LanguageListView extends FrameLayout implements GeneratedComponentManager<Object> {
  private ViewComponentManager componentManager;

  Hilt_LanguageListView(Context context) {
    super(context);
    inject();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected ViewComponentManager createComponentManager() {
    return new ViewComponentManager(this, false);
  }

  protected final ViewComponentManager componentManager() {
    if (componentManager == null) {
      componentManager = createComponentManager();
    }
    return componentManager;
  }

  protected void inject() {
    ((LanguageListView_GeneratedInjector) generatedComponent()).injectLanguageListView(UnsafeCasts.<LanguageListView>unsafeCast(this));
  }
}
