/*
 * Loads app resources into FacebookManager, then creates the shared callback manager that request
 * dialogs register their results with.
 */
package com.ralrozo.facebook;

import android.content.Context;

import com.facebook.CallbackManager;

public class FacebookSetup {

	public static void initialize(Context context){
		
		FacebookManager.loadAppResources(context);
		  
		FacebookManager.callbackManager = CallbackManager.Factory.create();
	}
	
}
