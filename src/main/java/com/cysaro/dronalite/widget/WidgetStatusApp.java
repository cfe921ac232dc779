package com.cysaro.dronalite.widget;

import android.appwidget.AppWidgetProvider;

/**
 * The status-app home-screen widget provider; Utils.sendWidgetBroadcast addresses it by class.
 * It draws no views of its own in this build (no layout exists for it), so the standard
 * AppWidgetProvider handling applies.
 */
public class WidgetStatusApp extends AppWidgetProvider {
}
