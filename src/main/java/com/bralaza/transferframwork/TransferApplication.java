/*
 * Initializes the TransferFramworkManager singleton at application start, with the application
 * context and an empty configuration map.
 */
package com.bralaza.transferframwork;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class TransferApplication  extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
		Map<String,Object> configMap = new HashMap<String, Object>();
		TransferFramworkManager.getInstance().init(getApplicationContext(),configMap);
	}

}
