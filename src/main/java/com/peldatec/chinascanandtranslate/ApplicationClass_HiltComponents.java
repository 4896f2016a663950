/*
 * Declares the Dagger component tree Hilt builds for the app. ApplicationC is the @Singleton root.
 * Builder modules chain the subcomponents: ActivityRetainedC and ServiceC hang off the root,
 * ActivityC off ActivityRetainedC, FragmentC and ViewC off ActivityC, and ViewWithFragmentC off
 * FragmentC. Each child sees its ancestors' bindings plus those of its own modules. Each level
 * implements entry points through which Hilt's managers fetch the builder for the next level down.
 */
package com.peldatec.chinascanandtranslate;

import androidx.hilt.lifecycle.ViewModelFactoryModules;

import com.peldatec.chinascanandtranslate.activities.CropActivity_GeneratedInjector;
import com.peldatec.chinascanandtranslate.activities.TranslateActivity_GeneratedInjector;
import com.peldatec.chinascanandtranslate.customview.LanguageBar_GeneratedInjector;
import com.peldatec.chinascanandtranslate.customview.LanguageListView_GeneratedInjector;
import com.peldatec.chinascanandtranslate.di.ActivityContextModule;
import com.peldatec.chinascanandtranslate.di.AllLanguagesListModule;
import com.peldatec.chinascanandtranslate.di.LanguagesListAdapterModule;
import com.peldatec.chinascanandtranslate.di.OcrCoroutinesToInterfaceCallbackModule;
import com.peldatec.chinascanandtranslate.di.RetrofitModule;
import com.peldatec.chinascanandtranslate.utils.language.di.LingvanexTranslateHandlerModule;
import com.peldatec.languageslist.database.Database;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ApplicationComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class ApplicationClass_HiltComponents {
  /**
   * Only a holder for the nested types; it is never instantiated.
   */
  private ApplicationClass_HiltComponents() {
  }

  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  static interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityC.class
  )
  static interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ServiceC.class
  )
  static interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  static interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = FragmentC.class
  )
  static interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewC.class
  )
  static interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @Component(
      modules = {
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          ApplicationContextModule.class,
          Database.class,
          RetrofitModule.class
      }
  )
  @Singleton
  public abstract static class ApplicationC implements ApplicationClass_GeneratedInjector,
      ApplicationComponent,
      HiltWrapper_ActivityRetainedComponentManager_LifecycleComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      GeneratedComponent {
  }

  /**
   * At the activity-retained level, the entry point lets Hilt obtain the ActivityC builder from
   * this component.
   */
  @Subcomponent(
      modules = ActivityCBuilderModule.class
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Bindings from these modules, such as LanguagesListAdapterModule and
   * LingvanexTranslateHandlerModule, reach activities and the fragments and views below them, but
   * not the application or service levels. CropActivity and TranslateActivity are injected through
   * this component's injector methods.
   */
  @Subcomponent(
      modules = {
          ActivityContextModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          DefaultViewModelFactories.ActivityModule.class,
          HiltWrapper_ActivityModule.class,
          LanguagesListAdapterModule.class,
          LingvanexTranslateHandlerModule.class,
          OcrCoroutinesToInterfaceCallbackModule.class,
          ViewModelFactoryModules.ActivityModule.class
      }
  )
  public abstract static class ActivityC implements CropActivity_GeneratedInjector, TranslateActivity_GeneratedInjector,
      ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    // Extends Hilt's ActivityComponentBuilder, the type that ActivityCBuilderModule binds this
    // Builder to.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * The fragment level adds ViewModel factory modules and the builder for views inside fragments.
   */
  @Subcomponent(
      modules = {
          DefaultViewModelFactories.FragmentModule.class,
          ViewWithFragmentCBuilderModule.class,
          ViewModelFactoryModules.FragmentModule.class
      }
  )
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * AllLanguagesListModule is installed only here, so its bindings are available when injecting
   * LanguageBar and LanguageListView, but not to activities or fragments.
   */
  @Subcomponent(
      modules = AllLanguagesListModule.class
  )
  public abstract static class ViewC implements LanguageBar_GeneratedInjector, LanguageListView_GeneratedInjector,
      ViewComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * The service level has no modules of its own, so services get only root bindings.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Views inside fragments get fragment, activity and root bindings, but not
   * AllLanguagesListModule, which sits on the sibling ViewC.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
