package com.dorderio.app.fragments.template;

@b8.e_2(
   d8.c_2.class
)
@p8.a_2(
   topLevelClass = Templates.class
)
@r8.e_2
public interface TemplatesInjector {
   /**
    * Invoked once per fragment from inject(), on the first attach.
    */
   void injectTemplates(Templates templates);
}
