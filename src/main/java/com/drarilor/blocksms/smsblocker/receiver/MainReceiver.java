/*
 * Starts IncomingCallService on any broadcast it receives unless the app is in SMS-only block
 * mode; both inner branches start the same service, so the call-mode test does not change the
 * result.
 */
package com.drarilor.blocksms.smsblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarilor.blocksms.smsblocker.HomeTabLayoutActivity;
import com.drarilor.blocksms.smsblocker.service.IncomingCallService;

public class MainReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(HomeTabLayoutActivity.APP_MODE_BLOCK != HomeTabLayoutActivity.APP_MODE_BLOCK_SMS){
			if(HomeTabLayoutActivity.APP_MODE_BLOCK == HomeTabLayoutActivity.APP_MODE_BLOCK_CALL){
				context.startService(new Intent(context, IncomingCallService.class));
			}else{
				context.startService(new Intent(context, IncomingCallService.class));
			
			}
			
		}	
		
	}

}
