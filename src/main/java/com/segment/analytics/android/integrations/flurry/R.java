package com.segment.analytics.android.integrations.flurry;

public final class R {}
