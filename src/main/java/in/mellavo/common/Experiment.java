/*
 * Keeps a process-wide map from experiment name to chosen variant, filled from a JSON string in
 * local storage. setContext must be called before get, which creates the single instance and
 * reloads the map on every call. The static lookups read the same map whether or not get has run.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Experiment {
	private static Experiment experiment = null;
	private static HashMap<String, String> map = new HashMap<String, String>();
	private static Context context = null;
	private String chosenVariant = null;
	private String chosenExp = null;
	
	private Experiment(){ // private constructor
	}
	
	public static Experiment get() throws Exception{// static method to get instance of singleton object
		if(context == null)
			throw new Exception("Experiment context must be initialized before asking for Experiment object.");
		if (experiment == null) {
			experiment = new Experiment();
		}
		// Reloads on each call, and the boolean result of load is ignored.
		experiment.load();
		return experiment;
	}
	
	public static void setContext(Context anyContext){
		context = anyContext;
	}
	private boolean load(){
		  try {
			  String allExpAsString = GameSpecific.loadFromLocalStorage("");
			  JSONObject input = new JSONObject(allExpAsString);
			  // Expects {"arr": [{"expName": ..., "chosenVariant": ...}]}; bad JSON or a missing
			  // key jumps to the catch.
			  JSONArray arr = input.getJSONArray("arr");
			  	
		         for (int i = 0; i < arr.length(); i++) {
			          JSONObject jsonObject = arr.getJSONObject(i);

		             String expName = jsonObject.getString("expName");
		             String chosenVariant = jsonObject.getString("chosenVariant");
		             // Entries are added or overwritten but never removed, so earlier values
		             // survive both later loads and a failed load.
		             map.put(expName, chosenVariant);
			     }
				         
				         
		  } 
		  catch (Exception e) {
			  Log.i("jigsaw", "No data for Experiment yet.");
			  return false;
		  }      
		return true;
	}
	public static String getChosenVariant(String expName){
		// Unknown experiments fall back to variant "0".
		if(!map.containsKey(expName))
			return "0";
		return map.get(expName);
	}
	
	public static HashMap getExpMap(){
		return map;
	}
}
