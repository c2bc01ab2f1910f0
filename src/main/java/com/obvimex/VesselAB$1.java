package com.obvimex;

import android.util.Log;

import com.obvimex.abtest.VesselStorage;

/**
 * Writes one finished session to storage on a worker thread and closes it.
 */
final class VesselAB$1 implements Runnable {
	final VesselAB vesselAB;
	final String sessionName;
	final long endTime;

	VesselAB$1(VesselAB vesselAB, String sessionName, long endTime){
		this.vesselAB = vesselAB;
		this.sessionName = sessionName;
		this.endTime = endTime;
	}

	@Override
	public final void run(){
		if( VesselAB.isSdkReady() && vesselAB.sessions != null && !vesselAB.sessions.isEmpty() 
				&& vesselAB.sessions.containsKey(sessionName) ){
			long startTime = vesselAB.sessions.get(sessionName);
			// The session is removed only after saving, so a failing save leaves it open.
			if( startTime > 0 ){
				if( vesselAB.store == null ){
					vesselAB.store = new VesselStorage(vesselAB.context);
				}
				vesselAB.store.saveSession(sessionName, startTime, endTime);
				vesselAB.sessions.remove(sessionName);
			}
		}else{
			Log.e("VesselSDK", "No session with name "+sessionName+" in progress.");
		}
	}
}
