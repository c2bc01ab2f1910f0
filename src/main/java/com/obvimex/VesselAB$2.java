package com.obvimex;

import android.util.Log;

import com.obvimex.abtest.VesselStorage;

/**
 * Writes every open session with a shared end time; the in-memory map is not cleared here.
 */
final class VesselAB$2 implements Runnable {
	final VesselAB vesselAB;
	final long endTime;

	VesselAB$2(VesselAB vesselAB, long endTime){
		this.vesselAB = vesselAB;
		this.endTime = endTime;
	}

	@Override
	public final void run(){
		if( VesselAB.isSdkReady() ){
				if( vesselAB.store == null ){
					vesselAB.store = new VesselStorage(vesselAB.context);
				}
				vesselAB.store.saveSessions(vesselAB.sessions, endTime);
		}else{
			Log.e("VesselSDK", "No sessions in progress.");
		}
	}
}
