/*
 * Opens a screen with an interstitial ad step in front of it. launch prepares the interstitial,
 * then gives InterstitialAdManager a StartActivityRunnable that carries the activity and intent,
 * so the start is handed off rather than made here. launchByName resolves a name relative to the
 * app's package. It either launches that class as an Activity or, for any other class, creates an
 * instance and calls its runIntent methods with the activity. A missing, non-instantiable or
 * inaccessible class is logged, not thrown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

	/**
	 * Keeps the order prepareInterstitial first, then showInterstitial2 with the runnable.
	 */
	public static void launch(Activity activity, Intent i)
	{
		InterstitialAdManager.prepareInterstitial();
		StartActivityRunnable saRunnable = new StartActivityRunnable(activity, i);
		InterstitialAdManager.showInterstitial2(activity, saRunnable);
	}
	
	public static void launchByName(Activity activity, String className, String localClassName)
	{
	     String appName = activity.getPackageName();
	     // Example: package com.example.app with className "ui.Main" gives
	     // "com.example.app.ui.Main", so className must be relative.
	     String fullClassName = appName + "." + className;
	        
	     try
	     {
		   	Class<?> classObject = Class.forName(fullClassName);
	        if (Activity.class.isAssignableFrom(classObject))
	        {
	        	Intent intent = new Intent(activity, classObject);
	        	// CLEAR_TOP makes a running instance of this activity come forward with the
	        	// activities above it closed.
	        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	ActivityLauncher.launch(activity, intent);
	        }
	        else
	        {
	        	// Non-activity classes are run through their "runIntent" method
	        	Object activityObject = classObject.newInstance();
	        	// getDeclaredMethods covers this class only, not inherited methods. Every method
	        	// named runIntent is invoked.
	        	Method[] methods = classObject.getDeclaredMethods();
	        	int numMethods = methods.length;
	        	for (int i=0; i<numMethods; i++)
	        	{
	        		Method method = methods[i];
	        		if (method.getName().equals("runIntent"))
	        		{
	        			try
	        			{
	        				// An exception inside runIntent arrives wrapped; its cause is logged
	        				// and the loop goes on.
	        				method.invoke(activityObject, activity);
	        			} catch (InvocationTargetException e) {
	        				Log.e("ActivityLauncher", "runIntent failed for '" + fullClassName + "'.", e.getCause());
	        			}
	        		}
	        	}
	        }
	     } catch (ClassNotFoundException e) {
         // localClassName is used only in this message.
         String tag = "Unknown class '" + fullClassName + "' for '" + localClassName + "' activity.";
         Log.e("ActivityLauncher", tag, e);
	     } catch (InstantiationException e) {
	         Log.e("ActivityLauncher", "Cannot instantiate '" + fullClassName + "'.", e);
	     } catch (IllegalAccessException e) {
	         Log.e("ActivityLauncher", "Cannot access '" + fullClassName + "'.", e);
	     }
	}
}
