package com.obvimex;

import core.util.DelayedTask;

/**
 * Runs on pause: schedules ending the app session and then sends pending reports.
 */
final class VesselAB$4 implements Runnable {
	final VesselAB vesselAB;

	VesselAB$4(VesselAB vesselAB){
		this.vesselAB = vesselAB;
	}

	@Override
	public final void run() {
		try {
			long currentTime = System.currentTimeMillis() / 1000L;

			if (VesselAB.isTestRunning()) {
				if ((currentTime - VesselAB.LAST_STOPPED) > 0) {
					
					VesselAB.LAST_STOPPED = currentTime;
					// end the app session only if the app was not resumed in the meantime
					new DelayedTask(){
						@Override
						public final void execute(){
							// If the app resumed within a second, LAST_STARTED is recent and the
							// session stays open across the short pause.
							if( ((System.currentTimeMillis() / 1000L) - VesselAB.LAST_STARTED) > 1 ){
								VesselAB.endSession(VesselAB.VESSEL_SESSION);
								VesselAB.LAST_STARTED = 0;
								VesselAB.LAST_STOPPED = 0;
							}
						}
					}.schedule();									
				}
			}

		} catch (Exception e) {
		}
		
		try {
			vesselAB.sendReport();
		} catch (Exception o) { }
	}
}
