/*
 * Reads a saved player profile from the app's private "UserData" shared preferences and returns it
 * as one JSON string, reaching the preferences through Unity's current activity. NFDataAsJSON is
 * the entry point: it opens the preferences, returns "-1" early when no version string is stored,
 * then copies preferences into the matching public fields and has Gson serialize the whole object.
 * Scalars are read with their current value as default, floating values are decoded by GetFloat,
 * and lists are filled from numbered keys by GetIntArray or GetDoubleArray, all sharing the
 * userData handle set at the start of NFDataAsJSON.
 */
package com.obtano.nfplayerdata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class NFPlayerData {
	
	/**
	 * Each SAVECOUNT constant is both the initial capacity of its list and the number of numbered
	 * keys read into it, so after one load a list holds exactly that many entries, for example 100
	 * for buildingCompleted.
	 */
	private static final int SAVECOUNT_BUILDING = 100;
	private static final int SAVECOUNT_ISLANDS = 150;
	private static final int SAVECOUNT_FISH = 300;
	private static final int SAVECOUNT_JUNK = 300;
	private static final int SAVECOUNT_ACHIEVEMENT = 300;
	private static final int SAVECOUNT_UPG = 300;
	private static final int SAVECOUNT_VILLAGER = 300;
	private static final int SAVECOUNT_QUESTOBJECTIVE = 100;
	
	// quest data
	private static final int SAVECOUNT_TOTALBUILDINGREQ = 3;
	/**
	 * The constructor argument only reserves capacity; every list starts with size 0 until a
	 * loader appends to it.
	 */
	public List<Integer> buildingCompletionRequirement = new ArrayList<Integer>(SAVECOUNT_TOTALBUILDINGREQ);
	public List<Integer> buildingCompleted = new ArrayList<Integer>(SAVECOUNT_BUILDING);
	public List<Double> buildingStartBuildTime = new ArrayList<Double>(SAVECOUNT_BUILDING);
	public List<Integer> buildingVillager = new ArrayList<Integer>(SAVECOUNT_BUILDING);
	public int buildingInProgress;
	public List<Integer> villager = new ArrayList<Integer>(SAVECOUNT_VILLAGER);
	public List<Integer> questObjectiveCollected = new ArrayList<Integer>(SAVECOUNT_QUESTOBJECTIVE);
	public int questCompletionState;

	//////////////////////////// DATA ZONE
	public int money;
	public int swordType;
	public int catchRecord;
	public int depthRecord;
	public int totalEarnings;
	public int treasureEarnings;
	public int catchRecordCount;
	public int lineupgradeview;
	public int maxDepth;
	public int slicePower;
	public float drillingFuel;
	public int descentSpeed;
	public int maxHookCount;
	public int startingDepth;
	public float priceMultiplier;
	public boolean hasLantern;
	public int numplay;
	public int shopvisit;
	public int summaryvisit;
	public int equipedBoat;
	public List<Integer> upgrades = new ArrayList<Integer>(SAVECOUNT_UPG);
	public List<Integer> fishopedia = new ArrayList<Integer>(SAVECOUNT_FISH);
	public List<Integer> treasurecount = new ArrayList<Integer>(SAVECOUNT_JUNK);
	public List<Integer> totalkills = new ArrayList<Integer>(SAVECOUNT_FISH);
	public List<Integer> achievement = new ArrayList<Integer>(SAVECOUNT_ACHIEVEMENT);
	public List<Integer> Island_maxDepth = new ArrayList<Integer>(SAVECOUNT_ISLANDS);
	public List<Integer> Island_startDepth = new ArrayList<Integer>(SAVECOUNT_ISLANDS);
	public List<Integer> newtreasure = new ArrayList<Integer>(SAVECOUNT_JUNK);
	public int treasureBashed;
	
	public int dragonShrineVisit;
	public int dragonShrineFishingCount;
	
	public int dynamiteSlashed;
	public int mineHit;
	
	// promotion
	public int newDiamondDrilViews;
	public boolean promptBuyKusanagi;
	public boolean promptBuyDiamondDrill;
	public boolean mustShowKusanagiPrompt;
	public boolean mustShowDiamondDrillPrompt;
	public long lastDailyPromoPrompt;
	
	public boolean enableKusanagi;
	
	public boolean hasSaveGame;
	public double lastPlayTime;
	
	public long lastLoginDate;
	
	public int showDragonTutor;
	
	public int foodParadiseVisit;
	
	public int sushiShrineVisit;
	public int ninjaVillageVisit;
	public int pixieLandVisit;
	public int worldMapTutorial;
	
	// villagers
	public int villageTutor;
	
	// island summary
	public int dinoIslandVisit;
	public int shipwreckCoveVisit;
	public int treasureRoomVisit;
	
	// daily quests
	public int dailyQuestState;
	public double dailyQuestTime;
	public int dailyQuestReward;
	public int dailyQuestItems;
	/**
	 * The daily quest lists sized by MAX_DQ are not filled by NFDataAsJSON, so they serialize as
	 * empty arrays.
	 */
	private static final int MAX_DQ = 10;
	public List<Integer> dailyQuestFishes = new ArrayList<Integer>(MAX_DQ);
	public List<Integer> dailyQuestCount = new ArrayList<Integer>(MAX_DQ);
	public List<Integer> dailyQuestProgress = new ArrayList<Integer>(MAX_DQ);
	
	/**
	 * version is private but still appears in the Gson output; userData is transient, so Gson
	 * leaves the preferences handle out of the JSON.
	 */
	private String version;
	private transient SharedPreferences userData;
	///////////////////////

	public String NFDataAsJSON(){
		// Requires a current Unity activity, since the preferences are opened through its context.
		Context context = UnityPlayer.currentActivity;
		// Re-fetched on every call; the helper methods below read this field, so it must be
		// assigned before any of them runs.
		userData = context.getSharedPreferences("UserData", Activity.MODE_PRIVATE);
		version = userData.getString("version", "");
		// An absent or empty version counts as no saved game: the caller gets the literal "-1"
		// instead of JSON and no other field is loaded.
		if (version.equals("")) return "-1";
		
		// Each read passes the field's present value as the default, so a key missing from the
		// preferences leaves the field unchanged (0 or false on a fresh object).
		money = userData.getInt("money", money);
		swordType = userData.getInt("swordType", swordType);
		catchRecord = userData.getInt("catchRecord", catchRecord);
		depthRecord = userData.getInt("depthRecord", depthRecord);
		totalEarnings = userData.getInt("totalEarnings", totalEarnings);
		treasureEarnings = userData.getInt("treasureEarnings", treasureEarnings);
		catchRecordCount = userData.getInt("catchRecordCount", catchRecordCount);
		lineupgradeview = userData.getInt("lineupgradeview", lineupgradeview);
		maxDepth = userData.getInt("maxDepth", maxDepth);
		slicePower = userData.getInt("slicePower", slicePower);
		// Float fields are widened to double, looked up as long bits by GetFloat, and narrowed
		// back to float.
		drillingFuel = (float)GetFloat("drillingFuel", drillingFuel);
		descentSpeed = userData.getInt("descentSpeed", descentSpeed);
		maxHookCount = userData.getInt("maxHookCount", maxHookCount);
		startingDepth = userData.getInt("startingDepth", startingDepth);
		priceMultiplier = (float)GetFloat("priceMultiplier", priceMultiplier);
		hasLantern = userData.getBoolean("hasLantern", hasLantern);
		numplay = userData.getInt("numplay", numplay);
		shopvisit = userData.getInt("shopvisit", shopvisit);
		summaryvisit = userData.getInt("summaryvisit", summaryvisit);
		equipedBoat = userData.getInt("equipedBoat", equipedBoat);
		// Lists are appended to, not cleared, so this call adds 300 entries to upgrades.
		GetIntArray("upgrades", upgrades, SAVECOUNT_UPG);
		GetIntArray("fishopedia", fishopedia, SAVECOUNT_FISH);
		GetIntArray("treasurecount", treasurecount, SAVECOUNT_JUNK);
		GetIntArray("totalkills", totalkills, SAVECOUNT_FISH);
		treasureBashed = userData.getInt("treasureBashed", treasureBashed);
		enableKusanagi = userData.getBoolean("enableKusanagi", enableKusanagi);
		dinoIslandVisit = userData.getInt("dinoIslandVisit", dinoIslandVisit);
		GetIntArray("Island_maxDepth", Island_maxDepth, SAVECOUNT_ISLANDS);
		GetIntArray("Island_startDepth", Island_startDepth, SAVECOUNT_ISLANDS);
		shipwreckCoveVisit = userData.getInt("shipwreckCoveVisit", shipwreckCoveVisit);
		// The preference key spells Drill with two l's while the field, and therefore the JSON
		// name, has one.
		newDiamondDrilViews = userData.getInt("newDiamondDrillViews", newDiamondDrilViews);
		treasureRoomVisit = userData.getInt("treasureRoomVisit", treasureRoomVisit);
		dragonShrineVisit = userData.getInt("dragonShrineVisit", dragonShrineVisit);
		promptBuyKusanagi = userData.getBoolean("promptBuyKusanagi", promptBuyKusanagi);
		promptBuyDiamondDrill = userData.getBoolean("promptBuyDiamondDrill", promptBuyDiamondDrill);
		dynamiteSlashed = userData.getInt("dynamiteSlashed", dynamiteSlashed);
		mineHit = userData.getInt("mineHit", mineHit);
		dragonShrineFishingCount = userData.getInt("dragonShrineFishingCount", dragonShrineFishingCount);
		showDragonTutor = userData.getInt("showDragonTutor", showDragonTutor);
		// Read with getInt: the long default is cast down to int for the lookup and the int result
		// is widened back into the long field.
		lastDailyPromoPrompt = userData.getInt("lastDailyPromoPrompt", (int)lastDailyPromoPrompt);
		mustShowKusanagiPrompt = userData.getBoolean("mustShowKusanagiPrompt", mustShowKusanagiPrompt);
		mustShowDiamondDrillPrompt = userData.getBoolean("mustShowDiamondDrillPrompt", mustShowDiamondDrillPrompt);
		// Stored under gpAchievement_0 to gpAchievement_299 but emitted in the JSON under the
		// field name achievement.
		GetIntArray("gpAchievement", achievement, SAVECOUNT_ACHIEVEMENT);
		buildingInProgress = userData.getInt("buildingInProgress", buildingInProgress);
		// Only three slots are read here, buildingRequirement_0 to buildingRequirement_2.
		GetIntArray("buildingRequirement", buildingCompletionRequirement, SAVECOUNT_TOTALBUILDINGREQ);
		GetIntArray("buildingCompleted", buildingCompleted, SAVECOUNT_BUILDING);
		// Start times are doubles kept as long bits, decoded per index through GetFloat.
		GetDoubleArray("buildingStartBuildTime", buildingStartBuildTime, SAVECOUNT_BUILDING);
		GetIntArray("buildingVillager", buildingVillager, SAVECOUNT_BUILDING);
		GetIntArray("villager", villager, SAVECOUNT_VILLAGER);
		villageTutor = userData.getInt("villageTutor", villageTutor);
		ninjaVillageVisit = userData.getInt("ninjaVillageVisit", ninjaVillageVisit);
		foodParadiseVisit = userData.getInt("foodParadiseVisit", foodParadiseVisit);
		worldMapTutorial = userData.getInt("worldMapTutorial", worldMapTutorial);
		GetIntArray("questObjectiveCollected", questObjectiveCollected, SAVECOUNT_QUESTOBJECTIVE);
		questCompletionState = userData.getInt("questCompletionState", questCompletionState);
		
		Gson gson = new Gson();
    	// Gson writes each non-static, non-transient field under its Java name, including fields
    	// never read above, which keep their initial values.
    	return gson.toJson(this);
    }
	
	// floating point values are stored as the raw bits of a double in a long preference
	private double GetFloat(String key, double defValue){
		// The default is encoded with doubleToRawLongBits so that a missing key decodes back to
		// defValue exactly; a 0d default becomes bits 0 and returns 0.0.
		return Double.longBitsToDouble(userData.getLong(key, Double.doubleToRawLongBits(defValue)));
	}

	/**
	 * Reads keys key_0 through key_(maxCount-1), e.g. fishopedia_0 to fishopedia_299, appending
	 * one value per index; a missing key adds 0, so the list grows by exactly maxCount each call.
	 */
	private void GetIntArray(String key, List<Integer> target, int maxCount){
		for (int i=0;i<maxCount;i++){
			String xkey = String.format("%s_%s", key, i);
			target.add(userData.getInt(xkey, 0));
		}
	}
	
	/**
	 * Same key numbering as GetIntArray, but each slot is decoded from long bits by GetFloat and a
	 * missing slot becomes 0.0.
	 */
	private void GetDoubleArray(String key, List<Double> target, int maxCount){
		for (int i=0;i<maxCount;i++){
			String xkey = String.format("%s_%s", key, i);
			target.add(GetFloat(xkey, 0d));
		}
	}

}
