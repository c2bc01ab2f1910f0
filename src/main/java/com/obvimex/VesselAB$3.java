package com.obvimex;

import com.obvimex.abtest.VesselStorage;
import com.obvimex.errors.VesselError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one checkpoint at once; if sending throws it is stored for the next batched report.
 */
final class VesselAB$3 implements Runnable {
	final VesselAB vesselAB;
	final String checkPointName;

	VesselAB$3(VesselAB vesselAB, String checkPointName){
		this.vesselAB = vesselAB;
		this.checkPointName = checkPointName;
	}

	@Override
	public final void run(){
		try {
			if( vesselAB.reporter != null ){
				
				// A null currentTest also throws here and lands in the fallback that stores the
				// checkpoint.
				JSONArray dummyArr = new JSONArray();
				dummyArr.put(checkPointName);				
				JSONObject report = new JSONObject();
				report.put("last_update", vesselAB.currentTest.getLastUpdate());
				report.put("test_id", vesselAB.currentTest.getTestId());
				report.put("variation_id", vesselAB.currentTest.getVariationId());
				report.put("checkpoints", dummyArr);						
				vesselAB.reporter.report(report);
			}
		} catch (Exception e) {
			// could not report now, keep the checkpoint for a later report
			if( vesselAB.store == null ){
				vesselAB.store = new VesselStorage(vesselAB.context);
			}
			if( vesselAB.store != null ){
				vesselAB.store.saveCheckpoint(checkPointName);
			}
		} catch (VesselError e) {
			if( vesselAB.store == null ){
				vesselAB.store = new VesselStorage(vesselAB.context);
			}
			if( vesselAB.store != null ){
				vesselAB.store.saveCheckpoint(checkPointName);
			}
		}
	}
}
