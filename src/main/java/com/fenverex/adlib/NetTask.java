/*
 * Runs one of two network jobs off the main thread for VendoAd: "queue" fetches a JSON array
 * through JSONParser, and "count" pings a URL. The first argument picks the job. After the
 * background step, only a queue result is handed back to VendoAd.processQueue on the main thread.
 */
package com.fenverex.adlib;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

public class NetTask extends AsyncTask<String, Void, JSONArray> {
	private JSONParser jsonParser = new JSONParser();
	
	private VendoAd vendoAd;	
	private String action;
	
	public NetTask(VendoAd vendoAd) {
		super();
		this.vendoAd = vendoAd;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}	

	@Override
	protected JSONArray doInBackground(String... arg) {
		JSONArray json  = null;
		// A queue call needs three arguments (job, portal id, language id); a count call needs two
		// (job, URL).
		if(arg[0].equals("queue")){
			json = getQueue(arg[1],arg[2]); // 1st arg = portalID, 2nd arg = languageID
		}else if(arg[0].equals("count")){			
			makeItCount(arg[1]);
		}
		action = arg[0];
		// A null parser result becomes an empty array, so processQueue loops zero times.
		if(json == null)
			json = new JSONArray();
		return json;
	}

	@Override
	protected void onPostExecute(JSONArray json) {
		if(action.equals("queue"))
			vendoAd.processQueue(json);
	}
	
	// Load Queue from URL
	public JSONArray getQueue(String portalID, String languageID){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// getting JSON string from URL
		JSONArray json = jsonParser.getJSONFromUrl("http://ads.example/pl/"+portalID+"/0/"+languageID+"/queue.js", params);
		return json;
	}
	
	// Make server think that the creative was seen
	public void makeItCount(String url){
		jsonParser.pingUrl(url);		
	}

}
