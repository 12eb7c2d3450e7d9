/*
 * Registered only by AppwidgetTest's @Config, it replaces ShadowAppWidgetManager there. An update
 * by ComponentName becomes the shadow's update of an array of ids.
 */
package com.bellerio.haoting.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen that shows the widget: Robolectric's AppWidgetManager, which also redraws the
 * widgets of a provider that is updated by its ComponentName, as the app's widget updates itself.
 */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// The ids are those of the widgets created for this provider through createWidget; when
		// there are none, nothing is redrawn.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
