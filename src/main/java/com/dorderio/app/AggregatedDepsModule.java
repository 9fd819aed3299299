package com.dorderio.app;

import v9.a0_2;
import v9.b0_2;
import v9.b_2;
import v9.c0_2;
import v9.d0_2;
import v9.e0_2;
import v9.g0_2;
import v9.h0_2;
import v9.k0_2;
import v9.l0_2;
import v9.m0_2;
import v9.q_2;
import v9.r_2;
import v9.s_2;
import v9.t_2;
import v9.v_2;
import v9.w_2;
import v9.x_2;
import v9.z_2;

/**
 * The class has no members and holds only this annotation. Every entry is a class literal, so each
 * listed class must exist for this file to compile. aggregatedDeps and defineComponentDeps are
 * separate lists, and rootDeps names a single class. Removing a class elsewhere means removing its
 * entry here too.
 */
@dagger.hilt.internal.componenttreedeps.ComponentTreeDeps(
    aggregatedDeps = {
        v9.a_2.class,
        b_2.class,
        v9.c_2.class,
        v9.d_2.class,
        v9.e_2.class,
        v9.f_2.class,
        v9.g_2.class,
        v9.h_2.class,
        v9.i_2.class,
        v9.j_2.class,
        v9.k_2.class,
        v9.l.class,
        v9.m_2.class,
        v9.n.class,
        v9.o_2.class,
        v9.p_2.class,
        q_2.class,
        r_2.class,
        s_2.class,
        t_2.class,
        v9.u_2.class,
        v_2.class,
        w_2.class,
        x_2.class,
        v9.y_2.class,
        z_2.class,
        a0_2.class,
        b0_2.class,
        c0_2.class,
        d0_2.class,
        e0_2.class,
        v9.f0_2.class,
        g0_2.class,
        h0_2.class,
        v9.i0_2.class,
        v9.j0_2.class,
        k0_2.class,
        l0_2.class,
        m0_2.class,
        hilt_aggregated_deps._dagger_hilt_android_flags_FragmentGetContextFix_FragmentGetContextFixEntryPoint.class,
        hilt_aggregated_deps._dagger_hilt_android_flags_HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_lifecycle_DefaultViewModelFactories_ActivityEntryPoint.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_lifecycle_DefaultViewModelFactories_FragmentEntryPoint.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_lifecycle_HiltViewModelFactory_ViewModelFactoriesEntryPoint.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_lifecycle_HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_lifecycle_HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_lifecycle_HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_managers_ActivityComponentManager_ActivityComponentBuilderEntryPoint.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_managers_FragmentComponentManager_FragmentComponentBuilderEntryPoint.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_managers_HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_managers_HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_managers_HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_managers_HiltWrapper_SavedStateHandleModule.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_managers_ServiceComponentManager_ServiceComponentBuilderEntryPoint.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_managers_ViewComponentManager_ViewComponentBuilderEntryPoint.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_managers_ViewComponentManager_ViewWithFragmentComponentBuilderEntryPoint.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_modules_ApplicationContextModule.class,
        hilt_aggregated_deps._dagger_hilt_android_internal_modules_HiltWrapper_ActivityModule.class,
        hilt_aggregated_deps._di_AppModule.class,
        hilt_aggregated_deps._di_CoreModule.class,
        hilt_aggregated_deps._di_NetworkModule.class,
        hilt_aggregated_deps._di_UseCaseModule.class
    },
    defineComponentDeps = {
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_components_ActivityComponent.class,
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_components_ActivityRetainedComponent.class,
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_components_FragmentComponent.class,
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_components_ServiceComponent.class,
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_components_ViewComponent.class,
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_components_ViewModelComponent.class,
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_components_ViewWithFragmentComponent.class,
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_internal_builders_ActivityComponentBuilder.class,
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_internal_builders_ActivityRetainedComponentBuilder.class,
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_internal_builders_FragmentComponentBuilder.class,
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_internal_builders_ServiceComponentBuilder.class,
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_internal_builders_ViewComponentBuilder.class,
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_internal_builders_ViewModelComponentBuilder.class,
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_internal_builders_ViewWithFragmentComponentBuilder.class,
        dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_components_SingletonComponent.class
    },
    rootDeps = dagger.hilt.internal.aggregatedroot.codegen._com_dorderio_app_Dorderio.class)
public final class AggregatedDepsModule {}
