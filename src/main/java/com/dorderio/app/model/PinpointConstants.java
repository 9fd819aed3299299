package com.dorderio.app.model;

import kotlin.Metadata;

@Metadata(
   d1 = {"\u0000\b\n\u0002\u0010\u000e\n\u0002\b\u0010\"\u0014\u0010\u0003\u001a\u00020\u00008\u0002X\u0082T\u00a2\u0006\u0006\n\u0004\b\u0001\u0010\u0002\"\u0014\u0010\u0005\u001a\u00020\u00008\u0002X\u0082T\u00a2\u0006\u0006\n\u0004\b\u0004\u0010\u0002\"\u0014\u0010\u0007\u001a\u00020\u00008\u0002X\u0082T\u00a2\u0006\u0006\n\u0004\b\u0006\u0010\u0002\"\u0014\u0010\t\u001a\u00020\u00008\u0002X\u0082T\u00a2\u0006\u0006\n\u0004\b\b\u0010\u0002\"\u0014\u0010\u000b\u001a\u00020\u00008\u0002X\u0082T\u00a2\u0006\u0006\n\u0004\b\n\u0010\u0002\"\u0014\u0010\r\u001a\u00020\u00008\u0002X\u0082T\u00a2\u0006\u0006\n\u0004\b\f\u0010\u0002\"\u0014\u0010\u000f\u001a\u00020\u00008\u0002X\u0082T\u00a2\u0006\u0006\n\u0004\b\u000e\u0010\u0002\u00a8\u0006\u0010"},
   d2 = {"", "a", "Ljava/lang/String;", "CAMPAIGN_EVENT_SOURCE_PREFIX", "b", "CAMPAIGN_ID_ATTRIBUTE_KEY", "c", "CAMPAIGN_ACTIVITY_ID_ATTRIBUTE_KEY", "d", "CAMPAIGN_PUSH_KEY_PREFIX", "e", "JOURNEY_EVENT_SOURCE_PREFIX", "f", "JOURNEY_ID_ATTRIBUTE_KEY", "g", "JOURNEY_ACTIVITY_ID_ATTRIBUTE_KEY", "Dorderio_pdfFreeRelease"},
   k = 2,
   mv = {1, 9, 0}
)
public final class PinpointConstants {
   @org.jetbrains.annotations.NotNull
   public static final String CAMPAIGN_EVENT_SOURCE_PREFIX = "_campaign";
   @org.jetbrains.annotations.NotNull
   public static final String CAMPAIGN_ID_ATTRIBUTE_KEY = "campaign_id";
   @org.jetbrains.annotations.NotNull
   public static final String CAMPAIGN_ACTIVITY_ID_ATTRIBUTE_KEY = "campaign_activity_id";
   @org.jetbrains.annotations.NotNull
   public static final String CAMPAIGN_PUSH_KEY_PREFIX = "pinpoint.campaign.";
   @org.jetbrains.annotations.NotNull
   public static final String JOURNEY_EVENT_SOURCE_PREFIX = "_journey";
   @org.jetbrains.annotations.NotNull
   public static final String JOURNEY_ID_ATTRIBUTE_KEY = "journey_id";
   @org.jetbrains.annotations.NotNull
   public static final String JOURNEY_ACTIVITY_ID_ATTRIBUTE_KEY = "journey_activity_id";
}
