package com.dorvovan.oaf.smartpos.apiv3;

import android.os.IBinder;

/**
 * Keeps the target it wraps and drops it when the binder dies.
 */
class BinderDeathRecipient implements IBinder.DeathRecipient{
	
	IBinder.DeathRecipient target;
	
	BinderDeathRecipient(IBinder.DeathRecipient dr){
		target = dr;
	}
	
	@Override
	public void binderDied() {
		target = null;
	}
}
