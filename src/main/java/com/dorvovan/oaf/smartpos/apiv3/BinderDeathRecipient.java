package com.dorvovan.oaf.smartpos.apiv3;

import android.os.IBinder;

/**
 * Keeps the target it wraps; when the binder dies it tells the target and then drops it.
 */
class BinderDeathRecipient implements IBinder.DeathRecipient{
	
	IBinder.DeathRecipient target;
	
	BinderDeathRecipient(IBinder.DeathRecipient dr){
		target = dr;
	}
	
	@Override
	public void binderDied() {
		target.binderDied();
		target = null;
	}
}
