package com.ralrozo.facebook;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class FacebookLauncher
{
	/**
	 * Shared by all methods and null until setContext is called.
	 */
	static Context appContext;
	
	public static void setContext(Context context)
	{
		appContext = context;	
	}

	protected static void openFacebookPage() 
	{
		if (isFacebookInstalled())
		{
			try 
			{
			    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+FacebookManager.gameLikeId));
			    appContext.startActivity(intent);
			    return;
			} 
			catch (ActivityNotFoundException e) 
			{}
			
			// The Facebook app could not open the page, fall back to the web page
			try 
			{
			    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FacebookManager.gameLikeUrl));
			    appContext.startActivity(intent);
			    return;
			} 
			catch (Exception e) 
			{}
			
			Toast.makeText(appContext, "Error Occurred", Toast.LENGTH_SHORT).show();
		}
		else
		{
			try 
			{
			    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FacebookManager.gameLikeUrl));
			    appContext.startActivity(intent);
		
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				Toast.makeText(appContext, "Error Occurred", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private static boolean isFacebookInstalled()
	{
		boolean isInstalled = false;
	    try
	    {
	    	// A lookup with flags 0 returns only if the package exists; NameNotFoundException
	    	// leaves the result false.
	    	appContext.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
	        isInstalled = true;
	    } 
	    catch (PackageManager.NameNotFoundException e) {}
	    return isInstalled;
	}
}
