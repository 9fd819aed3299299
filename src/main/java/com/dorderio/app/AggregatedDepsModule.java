package com.dorderio.app;

import v9.a0_2;
import v9.a1_2;
import v9.b0_2;
import v9.b1_2;
import v9.b_2;
import v9.c0_2;
import v9.c1_2;
import v9.d0_2;
import v9.e0_2;
import v9.e1_2;
import v9.f1_2;
import v9.g0_2;
import v9.g1_2;
import v9.h0_2;
import v9.h1_2;
import v9.j1_2;
import v9.k0_2;
import v9.l0_2;
import v9.m0_2;
import v9.n0_2;
import v9.o0_2;
import v9.p0_2;
import v9.q_2;
import v9.r0_2;
import v9.r_2;
import v9.s0_2;
import v9.s_2;
import v9.t0_2;
import v9.t_2;
import v9.u0_2;
import v9.v0_2;
import v9.v_2;
import v9.w_2;
import v9.x0_2;
import v9.x_2;
import v9.y0_2;
import v9.z0_2;
import v9.z_2;

/**
 * The class has no members and holds only this annotation. Every entry is a class literal, so each
 * listed class must exist for this file to compile. aggregatedDeps and defineComponentDeps are
 * separate lists, and rootDeps names a single class. Removing a class elsewhere means removing its
 * entry here too.
 */
@v8.a_2(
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
        n0_2.class,
        o0_2.class,
        p0_2.class,
        v9.q0_2.class,
        r0_2.class,
        s0_2.class,
        t0_2.class,
        u0_2.class,
        v0_2.class,
        v9.w0_2.class,
        x0_2.class,
        y0_2.class,
        z0_2.class,
        a1_2.class,
        b1_2.class,
        c1_2.class,
        v9.d1_2.class,
        e1_2.class,
        f1_2.class,
        g1_2.class,
        h1_2.class,
        v9.i1_2.class,
        j1_2.class
    },
    defineComponentDeps = {
        c9.a_2.class,
        c9.b_2.class,
        c9.c_2.class,
        c9.d_2.class,
        c9.e_2.class,
        c9.f_2.class,
        c9.g_2.class,
        c9.h_2.class,
        c9.i_2.class,
        c9.j_2.class,
        c9.k_2.class,
        c9.l.class,
        c9.m_2.class,
        c9.n.class,
        c9.o_2.class
    },
    rootDeps = t8.a_2.class)
public final class AggregatedDepsModule {}
