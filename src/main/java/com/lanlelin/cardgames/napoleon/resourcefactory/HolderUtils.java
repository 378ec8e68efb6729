/*
 * Replaces both shared factory holders with new instances bound to the given Context; each
 * activity in this app calls it when constructed.
 */
package com.lanlelin.cardgames.napoleon.resourcefactory;

import android.content.Context;

import com.lanlelin.cardgames.engine.holders.Holders;

public abstract class HolderUtils {
	public static void setFactories(Context context) {
		Holders.GlobalFactoryResourcesInstance = new GlobalFactoryResources(context);	
		Holders.ActivityFactoryResourcesInstance = new ActivityFactoryResources(context);
	}
}
