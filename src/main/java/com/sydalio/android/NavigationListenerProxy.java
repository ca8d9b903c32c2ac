/*
 * Retitles the action bar when a navigation destination changes, acting as the handler behind a
 * dynamic proxy. invoke forwards only onDestinationChanged calls that carry arguments. That method
 * reads the destination id through reflection, maps it to a resource entry name, looks up the menu
 * model's title identifier in the language cache, resolves that identifier to text and sets it as
 * the title. The activity is held weakly, so once it is collected each call returns early.
 */
package com.sydalio.android;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NavigationListenerProxy implements InvocationHandler {

	public final ALInternal sydalio;
	public final ResourceProvider helper;

	public final WeakReference<AppCompatActivity> activityRef;

	public NavigationListenerProxy(ALInternal sydalio, ResourceProvider helper, AppCompatActivity activity) {
		this.sydalio = sydalio;
		this.helper = helper;

		this.activityRef = new WeakReference<>(activity);
	}

	public void onDestinationChanged(Object navController, Object navDestination, Object arguments) {

		SydalioLog.debug("ProxyOnDestinationChangedListener - onDestinationChanged");

		final AppCompatActivity context = this.activityRef.get();
		if (context == null) {
			return;
		}

		try {
			// Reflection lets this accept any destination object that has a public no-argument
			// getId returning an int.
			Method getId = navDestination.getClass().getMethod("getId");
			int destinationId = (Integer) getId.invoke(navDestination);
			String destinationName = this.helper.getResourceEntryName(context, destinationId);
			String sIdent = ALDeviceUtil.languageCache.getMenuModel(destinationName).getTitle();
			// The empty array resolves the title with no format arguments.
			String rawTitle = sydalio.stringResolver.getString(context, sIdent, null, new Object[0]);
			ActionBar actionBar = context.getSupportActionBar();
			// Activities without a support action bar keep their current title.
			if (actionBar != null) {
				actionBar.setTitle(rawTitle);
			}
		} catch (NoSuchMethodException e) {
			SydalioLog.error("Error 196e - Error while translating NavigationController. Please contact Sydalio support.");
		} catch (InvocationTargetException e) {
			SydalioLog.error("Error 196f - Error while translating NavigationController. Please contact Sydalio support.");
		} catch (IllegalAccessException e) {
			SydalioLog.error("Error 196g - Error while translating NavigationController. Please contact Sydalio support.");
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		try {
			if (args != null) {
				final String methodName = method.getName();
				if (methodName.equals("onDestinationChanged")) {
					// Arguments arrive in listener order: controller, destination, then arguments.
					onDestinationChanged(args[0], args[1], args[2]);
				}
			}
		} catch (Exception e) {
			SydalioLog.error("Error 196h - Error while translating NavigationController. Please contact Sydalio support.");
		}
		return null;
	}
}
