/*
 * Fragment-component entry point that HiltTemplateFragment's inject() uses to fill a Templates
 * instance.
 */
package com.dorderio.app.fragments.template;

@dagger.hilt.InstallIn(
   dagger.hilt.android.components.FragmentComponent.class
)
@dagger.hilt.codegen.OriginatingElement(
   topLevelClass = Templates.class
)
@dagger.hilt.internal.GeneratedEntryPoint
public interface TemplatesInjector {
   void injectTemplates(Templates templates);
}
