package com.pspdfkit.internal.contentediting.models;

import kotlin.Metadata;

@Metadata(
   d1 = {"\u00000\n\u0002\u0010\b\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0007\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\"\u0018\u0010\u0002\u001a\u00060\0j\u0002`\u00018\u0006X\u0086T\u00a2\u0006\u0006\n\u0004\b\u0002\u0010\u0003*\n\u0010\u0004\"\u00020\u00002\u00020\0*(\u0010\b\"\u00110\0\u00a2\u0006\f\b\u0005\u0012\b\b\u0006\u0012\u0004\b\t0\u00072\u00110\0\u00a2\u0006\f\b\u0005\u0012\b\b\u0006\u0012\u0004\b\t0\u0007*\n\u0010\n\"\u00020\t2\u00020\t*\n\u0010\f\"\u00020\u000b2\u00020\u000b*(\u0010\u000f\"\u00110\r\u00a2\u0006\f\b\u0005\u0012\b\b\u0006\u0012\u0004\b\t0\u000e2\u00110\r\u00a2\u0006\f\b\u0005\u0012\b\b\u0006\u0012\u0004\b\t0\u000e*\n\u0010\u0010\"\u00020\t2\u00020\t\u00a8\u0006\u0011"},
   d2 = {"", "Lcom/pspdfkit/internal/contentediting/models/Cluster;", "Cluster_END", "I", "Cluster", "Lkotlinx/serialization/p;", "with", "Lcom/pspdfkit/internal/contentediting/customserializer/ColorSerializer;", "ContentColor", "Lkotlin/n1;", "HistoryIndex", "", "Numeric", "Ljava/util/UUID;", "Lcom/pspdfkit/internal/contentediting/customserializer/UUIDSerializer;", "SUUID", "UnicodeCodePoint", "pspdfkit_release"},
   k = 2,
   mv = {1, 9, 0}
)
public final class CommonTypesKt {
   public static final int Cluster_END = -1;
}
