package com.dorderio.app.fragments.library;

import b8.e_2;

import d8.c_2;

@e_2(
   c_2.class
)
@p8.a_2(
   topLevelClass = BrandKitFields.class
)
@r8.e_2
public interface BrandKitFieldsInjector {
   /**
    * Called at most once per fragment, from inject() on first attach.
    */
   void injectFields(BrandKitFields fields);
}
