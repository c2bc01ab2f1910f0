package com.obvimex;

import com.obvimex.errors.VesselError;

/**
 * Runs a reporter sync off the main thread, dropping any failure.
 */
final class VesselAB$5 implements Runnable {
	final VesselAB vesselAB;

	VesselAB$5(VesselAB vesselAB){
		this.vesselAB = vesselAB;
	}

	@Override
	public final void run() {
		try {
			
			if (vesselAB.reporter != null) {
				try {
					vesselAB.reporter.sync();
				} catch (VesselError e) {
				}
			}
			
		} catch (Exception e) {
		}
	}
}
