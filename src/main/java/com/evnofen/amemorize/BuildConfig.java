package com.evnofen.amemorize;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
