/*
 * Groups the enum types for A/B test variations, feedback categories and crash reporting modes.
 */
package com.obvimex.enums;

public final class VesselEnums {

	public enum TestVariation {A,B,NOTAVAILABLE};
	
	public enum FeedbackType {FEEDBACK,BUG,FEATURE_REQUEST,OTHER};

	public enum CrashReportingMode {DEFAULT,SILENT};
	
    
}
