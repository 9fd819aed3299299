/*
 * Declares the Dagger component tree that Hilt uses. ApplicationComponent is the root, and its
 * children are ActivityRetainedComponent and the class named ViewWithFragmentComponent.
 * ActivityRetainedComponent is the parent of ActivityComponent and ViewModelComponent.
 * ActivityComponent is the parent of FragmentComponent and ViewComponent, and FragmentComponent is
 * the parent of the class named ServiceComponent. Each parent-child link comes from a small
 * module: its subcomponents attribute names the child, and its @Binds maps one of Hilt's builder
 * types to that child's Builder. Hilt's component managers reach each builder through the
 * entry-point interfaces the parent implements, so a child can only be built from an existing
 * parent instance.
 */
package com.dorderio.app;

import com.dorderio.app.activity.BrowserActivityInjector;
import com.dorderio.app.activity.CropActivityInjector;
import com.dorderio.app.activity.PickerActivityInjector;
import com.dorderio.app.activity.ShareActivityInjector;
import com.dorderio.app.activity.WebActivityInjector;
import com.dorderio.app.activity.AccountSetupActivity_GeneratedInjector;
import com.dorderio.app.activity.TemplateAutomationActivity_GeneratedInjector;
import com.dorderio.app.activity.main.DesignEditorActivitySubcomponent;
import com.dorderio.app.activity.main.EdgelessEditorActivitySubcomponent;
import com.dorderio.app.activity.main.EditProfileActivity_GeneratedInjector;
import com.dorderio.app.activity.main.ExportActivitySubcomponent;
import com.dorderio.app.activity.main.FormatSelectionActivity_GeneratedInjector;
import com.dorderio.app.activity.ResizeActivity_GeneratedInjector;
import com.dorderio.app.activity.main.MainActivitySubcomponent;
import com.dorderio.app.activity.main.OrderPrintActivitySubcomponent;
import com.dorderio.app.activity.main.PageOrderActivitySubcomponent;
import com.dorderio.app.activity.main.SchedulePostActivitySubcomponent;
import com.dorderio.app.activity.main.SettingsActivitySubcomponent;
import com.dorderio.app.fragments.QrCodeInjector;
import com.dorderio.app.fragments.TeamInjector;
import com.dorderio.app.fragments.UserProjectsInjector;
import com.dorderio.app.fragments.library.BrandKitFieldsInjector;
import com.dorderio.app.fragments.create.CreateFragmentInjector;
import com.dorderio.app.fragments.create.CreateViewModelHiltModules;
import com.dorderio.app.fragments.create.FormatsFragmentInjector;
import com.dorderio.app.fragments.create.OnlinePhotoPickerInjector;
import com.dorderio.app.fragments.create.SizesFragmentInjector;
import com.dorderio.app.fragments.create.TemplatesPickerInjector;
import com.dorderio.app.fragments.create.UploadFragmentInjector;
import com.dorderio.app.fragments.template.TemplatesInjector;
import com.dorderio.app.fragments.editor.PageOrderInjector;
import com.dorderio.app.viewmodel.qrcode.QrViewModelHiltModules;
import com.dorderio.core.activity.ToolbarActivityInjector;



/**
 * Only a holder for the nested types; the private constructor keeps it from being instantiated.
 */
public final class DaggerComponents{private DaggerComponents() {}

@dagger.Subcomponent
@dagger.hilt.android.scopes.ViewScoped
public abstract static class ServiceComponent implements dagger.hilt.android.components.ViewWithFragmentComponent, dagger.hilt.internal.GeneratedComponent {
  /**
   * Extending Hilt's ViewWithFragmentComponentBuilder lets ServiceSubcomponentModule bind this
   * builder under that type. FragmentComponent then hands it out through its
   * ViewWithFragmentComponentBuilderEntryPoint.
   */
  @dagger.Subcomponent.Builder
  public interface Builder extends dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder {
  }
}

/**
 * FragmentComponent's use cases come from their @Inject constructors (UseCaseModule is not installed:
 * it would need a Config binding and repeats those constructors). Through ServiceSubcomponentModule it
 * declares ServiceComponent as its child.
 */
@dagger.Subcomponent(modules = {ServiceSubcomponentModule.class})
@dagger.hilt.android.scopes.FragmentScoped
public abstract static class FragmentComponent implements CreateFragmentInjector, TeamInjector, QrCodeInjector, UserProjectsInjector, BrandKitFieldsInjector,
    FormatsFragmentInjector, OnlinePhotoPickerInjector, SizesFragmentInjector, TemplatesPickerInjector, UploadFragmentInjector, TemplatesInjector, PageOrderInjector, com.dorderio.app.fragments.editor.PullOutAiTextInjector,
    dagger.hilt.android.components.FragmentComponent, dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint, dagger.hilt.android.internal.managers.ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
    dagger.hilt.internal.GeneratedComponent,
    com.dorderio.app.fragments.UpdateWorkspaceInjector,
    com.dorderio.app.fragments.PlaceholdersInjector,
    com.dorderio.app.fragments.create.ImageViewerInjector,
    com.dorderio.app.widget.UnitFilterPickerInjector {
  // Bound to Hilt's FragmentComponentBuilder by FragmentComponentModule, which ActivityComponent
  // installs; Hilt obtains it through ActivityComponent's FragmentComponentBuilderEntryPoint.
  @dagger.Subcomponent.Builder
  public interface Builder extends dagger.hilt.android.internal.builders.FragmentComponentBuilder {
  }
}

/**
 * A view-scoped component with no modules of its own. Its parent is ActivityComponent, not
 * FragmentComponent, so it sees activity-level bindings but none of the fragment-scoped ones.
 */
@dagger.Subcomponent
@dagger.hilt.android.scopes.ViewScoped
public abstract static class ViewComponent implements dagger.hilt.android.components.ViewComponent, dagger.hilt.internal.GeneratedComponent {

  /**
   * Reached through ActivityComponent's ViewComponentBuilderEntryPoint after ViewComponentModule
   * binds it to ViewComponentBuilder.
   */
  @dagger.Subcomponent.Builder
  public interface Builder extends dagger.hilt.android.internal.builders.ViewComponentBuilder {
  }
}

/**
 * Holds the view-model binding side: Hilt's factory module plus one binding module each for the
 * create, QR and pull-out AI text view models. Their counterpart key and enabled modules are
 * installed one level up, in ActivityRetainedComponent.
 */
@dagger.Subcomponent(modules = {dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule.class, CreateViewModelHiltModules.CreateViewModelBindingModule.class, QrViewModelHiltModules.QrViewModelBindingModule.class, com.dorderio.app.fragments.editor.PullOutAiTextViewModelHiltModule.PullOutAiTextViewModelBindingModule.class})
@dagger.hilt.android.scopes.ViewModelScoped
public abstract static class ViewModelComponent implements dagger.hilt.android.components.ViewModelComponent, dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, dagger.hilt.internal.GeneratedComponent {

  // ViewModelScoped bindings live as long as the component instance this builder creates, which
  // ViewModelComponentModule exposes to Hilt's view-model factory.
  @dagger.Subcomponent.Builder
  public interface Builder extends dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
  }
}

/**
 * Hilt_LandingActivity casts its component to LandingActivityComponent, which works only because
 * that interface is in this implements list. Each activity-level injector interface a Hilt base
 * class casts to must stay here, or the cast fails at run time. The first two modules make this
 * component the parent of FragmentComponent and ViewComponent.
 */
@dagger.Subcomponent(modules = {FragmentComponentModule.class, ViewComponentModule.class, dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule.class, dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule.class})
@dagger.hilt.android.scopes.ActivityScoped
public abstract static class ActivityComponent implements LandingActivityComponent, BrowserActivityInjector,
    CropActivityInjector, PickerActivityInjector, ShareActivityInjector, WebActivityInjector, EditProfileActivity_GeneratedInjector, FormatSelectionActivity_GeneratedInjector, ResizeActivity_GeneratedInjector, TemplateAutomationActivity_GeneratedInjector, AccountSetupActivity_GeneratedInjector, DesignEditorActivitySubcomponent, EdgelessEditorActivitySubcomponent, ExportActivitySubcomponent, MainActivitySubcomponent,
    PageOrderActivitySubcomponent, SettingsActivitySubcomponent, OrderPrintActivitySubcomponent, SchedulePostActivitySubcomponent, ToolbarActivityInjector, dagger.hilt.android.components.ActivityComponent,
    dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint, dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
    dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.ViewComponentManager.ViewComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent {
  // Bound to ActivityComponentBuilder by ActivityComponentModule in ActivityRetainedComponent,
  // which exposes it through ActivityComponentBuilderEntryPoint.
  @dagger.Subcomponent.Builder
  public interface Builder extends dagger.hilt.android.internal.builders.ActivityComponentBuilder {
  }
}

/**
 * Hilt's activity-retained component sits between the application and each activity. It installs
 * the SavedStateHandle module and the view-model key modules. It is the parent of both
 * ActivityComponent and ViewModelComponent, so activity graphs and view-model graphs share its
 * ActivityRetainedScoped bindings.
 */
@dagger.Subcomponent(modules = {ActivityComponentModule.class, ViewModelComponentModule.class, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule.class, CreateViewModelHiltModules.CreateViewModelKeyModule.class, QrViewModelHiltModules.QrViewModelKeyModule.class, com.dorderio.app.fragments.editor.PullOutAiTextViewModelHiltModule.PullOutAiTextViewModelEnabledModule.class})
@dagger.hilt.android.scopes.ActivityRetainedScoped
public abstract static class ActivityRetainedComponent implements dagger.hilt.android.components.ActivityRetainedComponent, dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, dagger.hilt.internal.GeneratedComponent {

  // Built via ActivityRetainedComponentModule, which only ApplicationComponent installs; Hilt
  // reaches it through the root's ActivityRetainedComponentBuilderEntryPoint.
  @dagger.Subcomponent.Builder
  public interface Builder extends dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
  }
}

@dagger.Subcomponent
@dagger.hilt.android.scopes.ServiceScoped
public abstract static class ViewWithFragmentComponent implements dagger.hilt.android.components.ServiceComponent, dagger.hilt.internal.GeneratedComponent {

  /**
   * Handed out through ApplicationComponent's ServiceComponentBuilderEntryPoint.
   */
  @dagger.Subcomponent.Builder
  public interface Builder extends dagger.hilt.android.internal.builders.ServiceComponentBuilder {
  }
}

/**
 * This is the root. ActivityRetainedComponentModule and ViewWithFragmentComponentModule hang the
 * other components below it. It implements DorderioComponent, the type Hilt_Dorderio casts its
 * component to.
 */
@javax.inject.Singleton
@dagger.Component(modules = {di.AppModule.class, dagger.hilt.android.internal.modules.ApplicationContextModule.class, di.CoreModule.class, ActivityRetainedComponentModule.class, ViewWithFragmentComponentModule.class, dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, di.NetworkModule.class})
public abstract static class ApplicationComponent implements DorderioComponent, dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint, dagger.hilt.components.SingletonComponent, dagger.hilt.internal.GeneratedComponent {}

@dagger.Module(
    subcomponents = ServiceComponent.class
)
@dagger.hilt.migration.DisableInstallInCheck
public interface ServiceSubcomponentModule {

  @dagger.Binds
  dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder serviceComponentBuilder(ServiceComponent.Builder builder);
}

/**
 * Installed only in ActivityComponent, which makes FragmentComponent its child.
 */
@dagger.Module(
    subcomponents = FragmentComponent.class
)
@dagger.hilt.migration.DisableInstallInCheck
public interface FragmentComponentModule {

  /**
   * Exposes FragmentComponent.Builder under Hilt's FragmentComponentBuilder type.
   */
  @dagger.Binds
  dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder(FragmentComponent.Builder builder);
}

/**
 * Installed only in ActivityComponent, which makes ViewComponent its child.
 */
@dagger.Module(
    subcomponents = ViewComponent.class
)
@dagger.hilt.migration.DisableInstallInCheck
public interface ViewComponentModule {

  @dagger.Binds
  dagger.hilt.android.internal.builders.ViewComponentBuilder viewComponentBuilder(ViewComponent.Builder builder);
}

/**
 * Installed only in ActivityRetainedComponent, so view-model graphs see activity-retained bindings
 * but nothing activity-scoped.
 */
@dagger.Module(
    subcomponents = ViewModelComponent.class
)
@dagger.hilt.migration.DisableInstallInCheck
public interface ViewModelComponentModule {

  @dagger.Binds
  dagger.hilt.android.internal.builders.ViewModelComponentBuilder viewModelComponentBuilder(ViewModelComponent.Builder builder);
}

/**
 * Installed only in ActivityRetainedComponent.
 */
@dagger.Module(
    subcomponents = ActivityComponent.class
)
@dagger.hilt.migration.DisableInstallInCheck
public interface ActivityComponentModule {

  @dagger.Binds
  dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder(ActivityComponent.Builder builder);
}

/**
 * Installed only in ApplicationComponent.
 */
@dagger.Module(
    subcomponents = ActivityRetainedComponent.class
)
@dagger.hilt.migration.DisableInstallInCheck
public interface ActivityRetainedComponentModule {

  @dagger.Binds
  dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder activityRetainedComponentBuilder(ActivityRetainedComponent.Builder builder);
}

/**
 * Installed only in ApplicationComponent, which makes the ServiceScoped class a direct child of
 * the root.
 */
@dagger.Module(
    subcomponents = ViewWithFragmentComponent.class
)
@dagger.hilt.migration.DisableInstallInCheck
public interface ViewWithFragmentComponentModule {

  /**
   * Binds ViewWithFragmentComponent.Builder under Hilt's ServiceComponentBuilder, the type that
   * builder extends.
   */
  @dagger.Binds
  dagger.hilt.android.internal.builders.ServiceComponentBuilder viewWithFragmentComponentBuilder(ViewWithFragmentComponent.Builder builder);
}
}
