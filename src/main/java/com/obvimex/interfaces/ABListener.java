package com.obvimex.interfaces;

import com.obvimex.enums.VesselEnums;

/**
 * Receives the progress and result of loading a test variation; testNotAvailable reports the
 * variant that could not be served.
 */
public interface ABListener {

	/*
	 * called while the test variation is loading
	 */
	public void testLoading();
	
	/*
	 * called when the test variation has been loaded
	 */
	public void testLoaded(String testName,VesselEnums.TestVariation variant);
	
	/*
	 * TestVariation is not available
	 */
	public void testNotAvailable(VesselEnums.TestVariation variant);
}
