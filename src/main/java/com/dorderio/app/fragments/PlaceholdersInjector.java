package com.dorderio.app.fragments;

import b8.e_2;

import d8.c_2;

import p8.a_2;

/**
 * Interface that HiltRecyclerScreenFragment casts the result of e6() to; inject fills the injected
 * fields of a Placeholders.
 */
@e_2(c_2.class)
@a_2(topLevelClass = Placeholders.class)
@r8.e_2
public interface PlaceholdersInjector {
    void inject(Placeholders fragment);
}
