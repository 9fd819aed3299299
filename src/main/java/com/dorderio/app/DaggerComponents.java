package com.dorderio.app;

import com.dorderio.app.activity.BrowserActivityInjector;
import com.dorderio.app.activity.CropActivityInjector;
import com.dorderio.app.activity.PickerActivityInjector;
import com.dorderio.app.activity.ShareActivityInjector;
import com.dorderio.app.activity.TemplateAutomationActivityComponent;
import com.dorderio.app.activity.WebActivityInjector;
import com.dorderio.app.activity.main.DesignEditorActivitySubcomponent;
import com.dorderio.app.activity.main.EditProfileActivityComponent;
import com.dorderio.app.activity.main.ExportActivitySubcomponent;
import com.dorderio.app.activity.main.FormatSelectionActivityComponent;
import com.dorderio.app.activity.main.MainActivitySubcomponent;
import com.dorderio.app.activity.main.OrderPrintActivitySubcomponent;
import com.dorderio.app.activity.main.PageOrderActivitySubcomponent;
import com.dorderio.app.activity.main.SchedulePostActivitySubcomponent;
import com.dorderio.app.activity.main.SettingsActivitySubcomponent;
import com.dorderio.app.fragments.PlaceholdersInjector;
import com.dorderio.app.fragments.QrCodeInjector;
import com.dorderio.app.fragments.TeamInjector;
import com.dorderio.app.fragments.UpdateWorkspaceInjector;
import com.dorderio.app.fragments.UserProjectsInjector;
import com.dorderio.app.fragments.create.CreateFragmentInjector;
import com.dorderio.app.fragments.create.CreateViewModelHiltModules;
import com.dorderio.app.fragments.create.FormatsFragmentInjector;
import com.dorderio.app.fragments.create.SizesFragmentInjector;
import com.dorderio.app.fragments.create.TemplatesPickerInjector;
import com.dorderio.app.fragments.create.UploadFragmentInjector;
import com.dorderio.app.fragments.editor.PageOrderInjector;
import com.dorderio.app.fragments.editor.PullOutAiTextInjector;
import com.dorderio.app.fragments.editor.PullOutAiTextViewModelHiltModule;
import com.dorderio.app.fragments.library.BrandKitFieldsInjector;
import com.dorderio.app.fragments.template.TemplatesInjector;
import com.dorderio.app.viewmodel.qrcode.QrViewModelHiltModules;
import com.dorderio.app.widget.UnitFilterPickerInjector;
import com.dorderio.core.activity.ToolbarActivityInjector;

import di.UseCaseModule;

/**
 * Only a container for the nested component types and modules. The private constructor stops
 * anyone from creating an instance.
 */
public final class DaggerComponents{private DaggerComponents() {}

/**
 * ServiceComponent becomes a child of FragmentComponent because FragmentComponent installs
 * ServiceSubcomponentModule.
 */
@z7.k_2
@o8.f_2
public abstract static class ServiceComponent implements d8.g_2, r8.b_2 {
  @z7.k_2.a_2
  public interface Builder extends g8.g_2 {
  }
}

/**
 * FragmentComponent also installs UseCaseModule, so the fragment injectors listed here can use its
 * bindings. Through ServiceSubcomponentModule it declares ServiceComponent as its child.
 */
@z7.k_2(modules = {ServiceSubcomponentModule.class, UseCaseModule.class})
@o8.c_2
public abstract static class FragmentComponent implements PlaceholdersInjector, QrCodeInjector,
    TeamInjector, UpdateWorkspaceInjector, UserProjectsInjector, CreateFragmentInjector,
    FormatsFragmentInjector, SizesFragmentInjector, TemplatesPickerInjector, UploadFragmentInjector,
    PageOrderInjector, PullOutAiTextInjector, BrandKitFieldsInjector, TemplatesInjector,
    UnitFilterPickerInjector, d8.c_2, dagger.hilt.android.internal.lifecycle.a_2.c_2, j8.p_2.c_2,
    r8.b_2 {
  @z7.k_2.a_2
  public interface Builder extends g8.c_2 {
  }
}

@z7.k_2
@o8.f_2
public abstract static class ViewComponent implements d8.e_2, r8.b_2 {

  @z7.k_2.a_2
  public interface Builder extends g8.e_2 {
  }
}

/**
 * Each view-model feature has its BindingModule installed here. Its matching KeyModule or
 * EnabledModule is installed on ActivityRetainedComponent, so a new feature shows up in both
 * lists.
 */
@z7.k_2(modules = {dagger.hilt.android.internal.lifecycle.i_2.class, CreateViewModelHiltModules.CreateViewModelBindingModule.class, PullOutAiTextViewModelHiltModule.PullOutAiTextViewModelBindingModule.class, QrViewModelHiltModules.QrViewModelBindingModule.class})
@o8.e_2
public abstract static class ViewModelComponent implements d8.f_2, dagger.hilt.android.internal.lifecycle.d_2.d_3, r8.b_2 {

  @z7.k_2.a_2
  public interface Builder extends g8.f_2 {
  }
}

/**
 * Installing FragmentComponentModule and ViewComponentModule makes FragmentComponent and
 * ViewComponent children of this component.
 */
@z7.k_2(modules = {FragmentComponentModule.class, ViewComponentModule.class, l8.f_2.class, dagger.hilt.android.internal.lifecycle.g_2.class})
@o8.b_2
public abstract static class ActivityComponent implements LandingActivityComponent, BrowserActivityInjector,
    CropActivityInjector, PickerActivityInjector, ShareActivityInjector, TemplateAutomationActivityComponent,
    WebActivityInjector, DesignEditorActivitySubcomponent, EditProfileActivityComponent,
    ExportActivitySubcomponent, FormatSelectionActivityComponent, MainActivitySubcomponent,
    OrderPrintActivitySubcomponent, PageOrderActivitySubcomponent, SchedulePostActivitySubcomponent,
    SettingsActivitySubcomponent, ToolbarActivityInjector, d8.a_2,
    dagger.hilt.android.internal.lifecycle.a_2.a_3, dagger.hilt.android.internal.lifecycle.h_2,
    j8.g_2.a_2, j8.p_2.b_2, r8.b_2 {
  @z7.k_2.a_2
  public interface Builder extends g8.a_2 {
  }
}

/**
 * Installing ActivityComponentModule and ViewModelComponentModule places ActivityComponent and
 * ViewModelComponent below this component.
 */
@z7.k_2(modules = {ActivityComponentModule.class, ViewModelComponentModule.class, j8.j_2.class, j8.k_2.class, CreateViewModelHiltModules.CreateViewModelKeyModule.class, PullOutAiTextViewModelHiltModule.PullOutAiTextViewModelEnabledModule.class, QrViewModelHiltModules.QrViewModelKeyModule.class})
@o8.a_2
public abstract static class ActivityRetainedComponent implements d8.b_2, j8.a_2.a_3, j8.i_2, r8.b_2 {

  @z7.k_2.a_2
  public interface Builder extends g8.b_2 {
  }
}

/**
 * ViewWithFragmentComponentModule declares this component, and ApplicationComponent installs that
 * module.
 */
@z7.k_2
@o8.d_2
public abstract static class ViewWithFragmentComponent implements d8.d_2, r8.b_2 {

  @z7.k_2.a_2
  public interface Builder extends g8.d_2 {
  }
}

/**
 * This is the root. ActivityRetainedComponentModule and ViewWithFragmentComponentModule hang the
 * other components below it. It implements DorderioComponent, the type Hilt_Dorderio casts its
 * component to.
 */
@eb.f_2
@z7.d_2(modules = {di.AppModule.class, l8.c_2.class, di.CoreModule.class, ActivityRetainedComponentModule.class, ViewWithFragmentComponentModule.class, e8.b_2.class, di.NetworkModule.class})
public abstract static class ApplicationComponent implements DorderioComponent, e8.a_2.b_2,
    j8.h_2, j8.o_2.a_2, q8.a_2, r8.b_2 {}

/**
 * Each module like this one only declares one subcomponent and exposes its Builder. The component
 * that installs the module becomes that subcomponent's parent.
 */
@z7.h_2(
    subcomponents = ServiceComponent.class
)
@a9.b_2
public interface ServiceSubcomponentModule {

  @z7.a_2
  g8.g_2 serviceComponentBuilder(ServiceComponent.Builder builder);
}

@z7.h_2(
    subcomponents = FragmentComponent.class
)
@a9.b_2
public interface FragmentComponentModule {

  @z7.a_2
  g8.c_2 fragmentComponentBuilder(FragmentComponent.Builder builder);
}

@z7.h_2(
    subcomponents = ViewComponent.class
)
@a9.b_2
public interface ViewComponentModule {

  @z7.a_2
  g8.e_2 viewComponentBuilder(ViewComponent.Builder builder);
}

@z7.h_2(
    subcomponents = ViewModelComponent.class
)
@a9.b_2
public interface ViewModelComponentModule {

  @z7.a_2
  g8.f_2 viewModelComponentBuilder(ViewModelComponent.Builder builder);
}

@z7.h_2(
    subcomponents = ActivityComponent.class
)
@a9.b_2
public interface ActivityComponentModule {

  @z7.a_2
  g8.a_2 activityComponentBuilder(ActivityComponent.Builder builder);
}

@z7.h_2(
    subcomponents = ActivityRetainedComponent.class
)
@a9.b_2
public interface ActivityRetainedComponentModule {

  @z7.a_2
  g8.b_2 activityRetainedComponentBuilder(ActivityRetainedComponent.Builder builder);
}

@z7.h_2(
    subcomponents = ViewWithFragmentComponent.class
)
@a9.b_2
public interface ViewWithFragmentComponentModule {

  @z7.a_2
  g8.d_2 viewWithFragmentComponentBuilder(ViewWithFragmentComponent.Builder builder);
}
}
