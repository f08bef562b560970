/*
 * Wraps a host activity's layout in an ad container, fetches an ad queue and starts at most one
 * creative per queue: either a full-screen page in VendoActivity or an endline banner image with a
 * close button. load starts a NetTask, and its result arrives in processQueue. processQueue asks
 * getCreative to pick from cpm, then cpc, then trash packets through getPacketBanner's random
 * choice under cookie limits. Endline bitmaps are kept per orientation so reload can reshow them.
 * The limits live in a semicolon-separated cookie file on external storage, and each set or clean
 * rewrites that file whole.
 */
package com.fenverex.adlib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendoAd {	
	/**
	 * The one pending image download. Any earlier task is cancelled before a new one replaces it.
	 */
	private ImageTask mImageTask;	
	/**
	 * These hold the endline image URLs for each orientation. processQueue sets them and the close
	 * button clears them; reload acts only while both are set.
	 */
	private String mUrlLandscape;
	private String mUrlPortrait;
	/**
	 * The link opened when the endline is tapped. While it is null, a tap does nothing.
	 */
	private String mClickUrl;
	private Activity mActivity;
	/**
	 * The placement of the shown endline. On close it is stored as a "p_" cookie for 60 days.
	 */
	private String mPlacementId;
	/**
	 * These cache the downloaded bitmaps per orientation so reload can reshow them without a new
	 * download. Both are recycled and cleared on close.
	 */
	private Bitmap mPortraitBitmap;
	private Bitmap mLandscapeBitmap;
	/**
	 * The host's own layout, kept so reload can inflate it again into a new wrapper.
	 */
	private int mlayoutResId; 

	public VendoAd(Activity activity, int layoutResId){
		mlayoutResId = layoutResId;	
		setContentView(activity,layoutResId);
	}
	
	// Attach VendoAd to activity
	public void setContentView(Activity activity, int layoutResId){
		// Replaces the activity's whole content with the wrapper. The host layout is then inflated
		// into vendoRelView, and later ad views go into the same container.
		activity.setContentView(R.layout.vendo_wrapper);
		ViewGroup relativeView = (ViewGroup) activity.findViewById(R.id.vendoRelView);
		activity.getLayoutInflater().inflate(layoutResId, relativeView);		
		mActivity = activity;
	}
	
	// Download Queue JSON and process it
	public void load(int portalId, int languageId){
		// The ids travel as strings; for example, load(5, 2) runs NetTask with "queue", "5", "2".
		// The answer arrives later in processQueue.
		NetTask nt = new NetTask(this);
		nt.execute("queue",String.valueOf(portalId),String.valueOf(languageId));
	}
	
	// Show advertising banner endline with its close button
	public void setEndline(Bitmap bitmap){
		Log.d("21Ad","Setting Endline");
		ViewGroup relativeView = (ViewGroup) mActivity.findViewById(R.id.vendoRelView);
		mActivity.getLayoutInflater().inflate(R.layout.vendo_endline, relativeView);
		ImageView image = (ImageView) mActivity.findViewById(R.id.vendo_mobile_endline);		
		image.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {				
				// The intent is built before the close button is clicked, because that click sets
				// mClickUrl to null.
				if(mClickUrl != null){		
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(mClickUrl));	
					
					ImageButton ibtn = (ImageButton) mActivity.findViewById(R.id.vendo_closebutton);	
					// Clicking the close button hides the banner and records the placement cookie
					// before the link opens.
					ibtn.performClick();
					
					mActivity.startActivity(i);						
				}
			}
		});
		
		mActivity.getLayoutInflater().inflate(R.layout.vendo_closebutton, relativeView);
		ImageButton ibtn = (ImageButton) mActivity.findViewById(R.id.vendo_closebutton);
		ibtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageButton ibtn = (ImageButton) mActivity.findViewById(R.id.vendo_closebutton);
				ibtn.setVisibility(View.GONE);
				ImageView image = (ImageView) mActivity.findViewById(R.id.vendo_mobile_endline);
				image.setVisibility(View.GONE);
				
				// With both URLs cleared, a later reload shows nothing until processQueue picks a
				// new endline.
				mUrlPortrait = null;
				mUrlLandscape = null;
				mClickUrl = null;
				if(mLandscapeBitmap != null){
					mLandscapeBitmap.recycle();
					mLandscapeBitmap = null;
				}
				if(mPortraitBitmap != null){
					mPortraitBitmap.recycle();
					mPortraitBitmap = null;
				}
				// getPacketBanner reads this same "p_" prefix for packets that have a frequency
				// cap.
				if(mPlacementId != null)
					setCookie("p_"+mPlacementId,"1",60);
				mPlacementId=null;
			}
		});
		
		image.setImageBitmap(bitmap);
	}

	// Store downloaded endline image for current orientation and show it
	public void processEndline(Bitmap bitmap){
		Log.d("21Ad","Downloading image...DONE");
		// The bitmap is stored under the current orientation; a landscape download, for example,
		// fills mLandscapeBitmap so reload can reuse it.
		if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			mLandscapeBitmap = bitmap;
		}else{
			mPortraitBitmap = bitmap;
		}
		setEndline(bitmap);
	}

	//Process Queue
	public void processQueue(JSONArray queueArray){
		// Expired cookies are dropped first, so the limit checks below see only live entries.
		cleanCookies(); // clean old cookies
		// Entries are tried in order. The first fullscreen or mobileendline entry that gets
		// through without an exception ends the method. Entries of other types, or entries with no
		// usable creative, fall through to the next one.
		for(int i=0;i<queueArray.length();i++){ // For each creative type
			JSONObject queue = queueArray.optJSONObject(i);
			JSONObject data = getCreative(queue);
			if(data==null){
				Log.d("21Ad","getCreative null 1");
				continue;
			}
			JSONObject creative = data.optJSONObject("creative");
			if(creative==null){
				Log.d("21Ad","creative null 2");
				continue;
			}
			if (creative.optJSONArray("files").length() == 0){
				Log.d("21Ad","files 0");
				continue;
			}
			try{
				Log.d("21Ad","checking queue type :"+queue.optString("type"));
				if(queue.optString("type").equals("fullscreen")){
					Intent vendoActivity = new Intent(mActivity, VendoActivity.class);
					// A full-screen ad loads the url of the first file.
					vendoActivity.putExtra("URL", creative.optJSONArray("files").getJSONObject(0).optString("url"));
					mActivity.startActivity(vendoActivity);
					return;
				}else if(queue.optString("type").equals("mobileendline")){
					mPlacementId = queue.optString("placementId");
					// The click URL is the first "urls" entry of the first file.
					mClickUrl = creative.optJSONArray("files").optJSONObject(0).optJSONArray("urls").optJSONObject(0).optString("url"); // Get clickurl
					if(mImageTask != null)
						mImageTask.cancel(true);
					mImageTask = new ImageTask(this);
					DisplayMetrics dm = new DisplayMetrics();
					mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);				
					int maxPixelSize;
					if(dm.widthPixels > dm.heightPixels){ maxPixelSize = dm.widthPixels; }else{ maxPixelSize = dm.heightPixels; }								
					// x is the file index for the current orientation. It starts at 3, drops by 2
					// when the longer screen side is under 1024 px, and drops by 1 more in
					// landscape. On a 1920x1080 screen in portrait, x is 3 (portrait file 3,
					// landscape file 2); on the same screen in landscape, x is 2. On an 800x480
					// screen in landscape, x is 0 (landscape file 0, portrait file 1).
					int x = 3;
					if(maxPixelSize < 1024){
						x = x-2;
					}
		            if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		            	x--;
		            	mUrlLandscape = creative.optJSONArray("files").getJSONObject(x).optString("url");
		            	mUrlPortrait = creative.optJSONArray("files").getJSONObject(x+1).optString("url");
		            }else{
		            	mUrlPortrait= creative.optJSONArray("files").getJSONObject(x).optString("url");
		            	mUrlLandscape = creative.optJSONArray("files").getJSONObject(x-1).optString("url");
		            }
		            // When x is 0, the image fetched is file 0 itself and no separate ping is
		            // sent; otherwise file 0's url is pinged.
		            if (x>0) {
		            	makeItCount(creative.optJSONArray("files").getJSONObject(0).optString("url")); // Ping server to make stat count
		            }
		            mImageTask.execute(creative.optJSONArray("files").getJSONObject(x).optString("url")); // Pick proper picture
		            return;
				}
	
			}catch(Exception e){
				Log.e("21AD","ProcessQueue Error!"+e.toString());
			}
			
		}
	}
	
	// Ping server to make stat count
	public void makeItCount(String url){
		// Case-insensitive "1.jpg", "1.gif" or "1.png" becomes "1.html"; for example,
		// ".../top1.PNG" becomes ".../top1.html". All matches in the URL are replaced.
		String localUrl = url.replaceAll("(?i)1\\.(jpg|gif|png)","1.html");
		NetTask nt = new NetTask(this);
		nt.execute("count",localUrl); 
	}
	
	// Reload on orientationchange
	public void reload(Activity activity){
		// Rebuilds the layout on the given activity, so the orientation check below reads the new
		// activity's configuration.
		setContentView(activity, mlayoutResId);
		if(mImageTask != null)
			mImageTask.cancel(true);
		// A fresh task is needed because an AsyncTask can be executed only once.
		mImageTask = new ImageTask(this);	
		if(mUrlLandscape != null && mUrlPortrait != null){
            if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    			// A cached bitmap that has not been recycled is shown at once; otherwise the image
    			// for this orientation is downloaded again.
    			if(mLandscapeBitmap!=null && !mLandscapeBitmap.isRecycled()){
    				setEndline(mLandscapeBitmap);
    			}else{
    				mImageTask.execute(mUrlLandscape); // load landscape picture
    			}
            }else{
    			if(mPortraitBitmap!=null && !mPortraitBitmap.isRecycled()){
    				setEndline(mPortraitBitmap);
    			}else{
    				mImageTask.execute(mUrlPortrait); // load portrait picture
    			}
            }
		}
	}
    
	// Get creative from packetBanner structure
	public JSONObject getCreative(JSONObject queue){
		// The ids start out null, so the first isNull check passes and the cpm tier is tried
		// whenever it has ids.
		JSONObject data = new JSONObject();
		JSONObject out = null;
		try{
			data.put("packetId", null);
			data.put("bannerId", null);
			data.put("creativeId", null);
			JSONObject cpmPackets = queue.optJSONObject("packets").optJSONObject("cpm");
			JSONObject cpcPackets = queue.optJSONObject("packets").optJSONObject("cpc");
			JSONObject trashPackets = queue.optJSONObject("packets").optJSONObject("trash");

			if(cpmPackets.optJSONArray("ids").length()>0){
				data = getPacketBanner(cpmPackets); // cpm for priority 1
				// For cpm, the creative is attached only when all three ids were chosen. It is
				// looked up as packets[packetId].banners[bannerId].creatives[creativeId].
				if(data!=null && !data.isNull("packetId") && !data.isNull("bannerId") && !data.isNull("creativeId"))
					data.put("creative",cpmPackets.optJSONObject(data.optString("packetId")).optJSONObject("banners").optJSONObject(data.optString("bannerId")).optJSONObject("creatives").optJSONObject(data.optString("creativeId")));
			}
			// A lower tier is tried only when the tiers before it gave no packet id.
			if(data.isNull("packetId") && cpcPackets.optJSONArray("ids").length()>0){
				data = getPacketBanner(cpcPackets); // cpc for priority 2
				if(data!=null && !data.isNull("packetId"))
					data.put("creative",cpcPackets.optJSONObject(data.optString("packetId")).optJSONObject("banners").optJSONObject(data.optString("bannerId")).optJSONObject("creatives").optJSONObject(data.optString("creativeId")));
			}
			if(data.isNull("packetId") && trashPackets.optJSONArray("ids").length()>0){
				data = getPacketBanner(trashPackets); // trash 
				if(data!=null && !data.isNull("packetId"))
					data.put("creative",trashPackets.optJSONObject(data.optString("packetId")).optJSONObject("banners").optJSONObject(data.optString("bannerId")).optJSONObject("creatives").optJSONObject(data.optString("creativeId")));
			}
			// Returns null unless some tier chose a packet. Otherwise the result holds the three
			// ids plus "creative".
			if(data!=null && !data.isNull("packetId")) out = data;
		}catch(Exception e){
			Log.d("21Ad","Exception 1 ["+e.toString()+"]");
		}
		return out;
	}
	
	// Get banner and creative from Packet
	public JSONObject getPacketBanner(JSONObject packets){
		ArrayList<String> packetIds;
		String packetId = null;
		ArrayList<String> bannerIds;
		String bannerId = null;
		ArrayList<String> creativeIds;
		String creativeId = null;
		JSONObject out = new JSONObject();
		try {
			packetIds = getArray(packets.optJSONArray("ids")); 
			// Picks packets at random until one yields a banner. A packet whose banners are all
			// used up is removed and another one is drawn. When no packets remain, all ids stay
			// null.
			while(packetId == null){
				Log.d("21Ad","Packet is null");
				if(packetIds.size()==0)
					break;
				packetId = packetIds.get((int) Math.floor(Math.random()*packetIds.size())); // Random choosing of packets

				JSONObject packet = packets.optJSONObject(packetId);
				// If a capped packet already has a positive "p_" count, the cookie is refreshed
				// for 60 seconds (0 days plus 60 s) and the whole search returns null.
				if(packet.optInt("frequency_cap")>0){ // check packet limits
					int c = 0;
					String cc = getCookie("p_"+packetId);
					if(cc != null)
						c = Integer.valueOf(cc);
					// A missing or negative stored count counts as zero.
					if (c<1) c=0;
					if(c>0){
						setCookie("p_"+packetId,"1",0,60);	
						return null; // if 1 count of addlimit is reached then stop check			
					}
				}					
				JSONObject banners = packet.optJSONObject("banners");

				bannerIds = getArray(banners.optJSONArray("ids"));
				while(bannerId == null){
					Log.d("21Ad","BannerId is null");
					if(bannerIds.size() == 0){
						packetIds.remove(packetId); //remove current packet from array
						packetId = null; //go to next packet
						break;
					}
					bannerId = bannerIds.get((int) Math.floor(Math.random()*bannerIds.size()));

					JSONObject banner = banners.optJSONObject(bannerId);
					if(banner.optInt("count_for_unique") > 0){
						int c = 0;
						String cc = getCookie("b_"+bannerId);
						if(cc != null)
							c = Integer.valueOf(cc);
						if (c<1) c=0;
						// A banner already shown count_for_unique times is removed from the draw,
						// and another banner is picked.
						if(c>=banner.optInt("count_for_unique")){	
							bannerIds.remove(bannerId); 
							bannerId = null;
							continue; //next banner							
						}
						// The count is raised before a creative is chosen. With count_for_unique
						// 1, it expires after 60 days. Above 1, it expires after unique_delay
						// hours, or 48 hours (172800 s) when no delay is set; a unique_delay of 6
						// gives 21600 s.
						int htime = 0;
						int dtime = 60; // limit expires after 60 days
						if(banner.optInt("count_for_unique") > 1){									
							dtime = 0;
							int tmp = 48; 
							if(banner.optInt("unique_delay") > 0)
								tmp = banner.optInt("unique_delay");
							htime = tmp*3600; // limit expires using a delay in n*hours
						}
						setCookie("b_"+bannerId,String.valueOf(c+1),dtime,htime);
					}

					JSONObject creatives = banner.optJSONObject("creatives");
		    		creativeIds = getArray(creatives.optJSONArray("ids")); 
					// With "no" rotation, the first creative is taken. If the banner has no
					// creatives, creativeId stays null.
					if(banner.optString("rotation_type").equals("no")){
						if(creativeIds.size() > 0){ creativeId = creativeIds.get(0); }
					}else if(banner.optString("rotation_type").equals("simple")){
						creativeId = creativeIds.get((int) Math.floor(Math.random()*creativeIds.size()));
					}else if(banner.optString("rotation_type").equals("weighed") ||  banner.optString("rotation_type").equals("optimized") ){
			    		// Each id is repeated "weight" times; for example, with weights A=1 and
			    		// B=3 the list is [A,B,B,B], so B is picked three times in four.
			    		ArrayList<String> tmp = new ArrayList<String>();
						for(int i = 0; i<creativeIds.size();i++){
				    		String cid = creativeIds.get(i);
				    		JSONObject creative = creatives.optJSONObject(cid);	    		
				    		for(int j = 0; j < creative.optInt("weight");j++){
				    			tmp.add(cid);
				    		}
				    	}
			    		creativeId = tmp.get((int) Math.floor(Math.random()*tmp.size()));
			    	}else if(banner.optString("rotation_type").equals("sequential") ){
						// The "bp_" cookie holds the index of the next creative. With 3 creatives,
						// the stored value cycles 1, 2, 0 and is kept for 60 days.
						int c = 0;
						String cc = getCookie("bp_"+bannerId);
			    		if(cc != null)
			    			c = Integer.valueOf(cc);
			    		if (c<1) c=0;
			    		creativeId = creativeIds.get(c%creativeIds.size());
			    		setCookie("bp_"+bannerId,String.valueOf((c+1)%creativeIds.size()),60);	    		
			    	}else{ // take first if rotation type is unknown
			    		creativeId = creativeIds.get(0);
			    	}
				}
			}		
			out.put("creativeId", creativeId);
			out.put("packetId", packetId);
			out.put("bannerId", bannerId);
		} catch (JSONException e) {
			Log.d("21Ad","Exception 2 ["+e.toString()+"]");
		}
		return out;
	}
	
    
    ///////////////////////////////////// Simple Cookie Model section ///////////////////////////////////
	
	//Get cookies from file
	public ArrayList<SimCookie> getCookies(){
		// Creates the 21Ad folder and cookies.txt on external storage when they are missing. If
		// either cannot be created, an empty list is returned.
		ArrayList<SimCookie> cookieArray = new ArrayList<SimCookie>();
	    try {
	    	boolean result = true;
	    	File f = new File(Environment.getExternalStorageDirectory() + "/21Ad");
	    	if(!f.exists())
	    		result = f.mkdir();
	    	File file = new File(Environment.getExternalStorageDirectory() + "/21Ad/cookies.txt");
	    	if(!file.exists() && result)
	    		result = file.createNewFile();
	    	if(result){
				FileInputStream fis = new FileInputStream(file);
				InputStreamReader inputStreamReader = new InputStreamReader(fis);
		    	BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		    	StringBuilder stringBuilder = new StringBuilder();
		    	String receiveString = "";
		    	while ( (receiveString = bufferedReader.readLine()) != null ) {
		    	    stringBuilder.append(receiveString).append("\n");
		    	}		     
		    	inputStreamReader.close();
		    	fis.close();

		    	String ret = stringBuilder.toString();
		    	String[] cookieStringList = ret.split("\n");
		    	for(int i = 0;i<cookieStringList.length;i++){
		    		// Each line is name;value;expiry. Lines with fewer than three fields, or with
		    		// an empty name, are skipped.
		    		String[] cookie = cookieStringList[i].split(";");
		    		if(cookie.length > 2 && !cookie[0].equals(""))
		    			cookieArray.add(new SimCookie(cookie[0], cookie[1], Integer.parseInt(cookie[2])));
		    	}
	    	}else{
				Log.d("21Ad","Failed to create cookie storage");
	    	}
	    }catch (IOException e) {
	    	Log.d("21Ad","Exception getCookies ["+e.toString()+"]",e);
	    	cookieArray = new ArrayList<SimCookie>(); // start with an empty cookie list
	    }
		return cookieArray;
	}

	// set cookie with expire days from current time
	public void setCookie(String cName, String cValue, int dayExpire){
		setCookie(cName, cValue, dayExpire, 0);
	}
	
	// set cookie with expire days plus seconds from current time
	public void setCookie(String cName, String cValue, int dayExpire, int hourExpire){
		ArrayList<SimCookie> cookieList = getCookies(); // getting current cookies
		boolean found = false;
		try{
			for(int i=0;i<cookieList.size();i++){
				if(cookieList.get(i).cName.equals(cName)){
					found = true;
					cookieList.set(i, new SimCookie(cName,cValue,Math.round(System.currentTimeMillis() / 1000L)+dayExpire*3600*24+hourExpire)); //change value
					break;
				}
			}
			if(!found) 
				cookieList.add(new SimCookie(cName,cValue,Math.round(System.currentTimeMillis() / 1000L)+dayExpire*3600*24+hourExpire)); //add value
	
			FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/21Ad/cookies.txt");
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
			String out = "";
			for(int i=0;i<cookieList.size();i++){
				out += cookieList.get(i).cName+";"+cookieList.get(i).cValue+";"+cookieList.get(i).cTime+"\n";
			}
			outputStreamWriter.write(out);
			outputStreamWriter.close();
		}catch(Exception e){
			Log.e("21Ad","Exception 3 ["+e.toString()+"] when setting cookie");
		}
	}
	
	// get cookie value
	public String getCookie(String cName){
		// The file is read again on every call. The value of the first matching name is returned,
		// or null if none matches.
		ArrayList<SimCookie> cookieList = getCookies();
		
		for(int i=0;i<cookieList.size();i++){
			Log.d("21ad","Cookie:"+cookieList.get(i).cName+" , "+cookieList.get(i).cValue);
		}
		
		for(int i=0;i<cookieList.size();i++){
			if(cookieList.get(i).cName.equals(cName)){
				return cookieList.get(i).cValue;
			}
		}
		return null;
	}
	
	//remove old cookies
	public void cleanCookies(){
		ArrayList<SimCookie> cookieList = getCookies();	
		int currentTime = Math.round(System.currentTimeMillis() / 1000L);
		
		Iterator<SimCookie> cookieIterator = cookieList.iterator();
		while(cookieIterator.hasNext()) {
			SimCookie cookie = cookieIterator.next();
			// Removing through the iterator avoids the ConcurrentModificationException that
			// calling list.remove inside this loop would cause.
			if(cookie.cTime < currentTime){
				Log.d("21ad","Removing Cookie:"+cookie.cName+" , "+cookie.cValue);
				cookieIterator.remove();
			}
		}
		
		try{
			// The kept cookies overwrite the file, so expired entries vanish from storage as well
			// as from the list.
			FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/21Ad/cookies.txt");
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
			String out = "";
			for(int i=0;i<cookieList.size();i++){
				out += cookieList.get(i).cName+";"+cookieList.get(i).cValue+";"+cookieList.get(i).cTime+"\n";
			}			
			outputStreamWriter.write(out);
			outputStreamWriter.close();
			fos.close();
		}catch(Exception e){
			Log.e("21AD","Exception 4 ["+e.toString()+"] when cleaning cookies");
		}
	}
	
	//convert JSONArray to ArrayList<String>
	public ArrayList<String> getArray(JSONArray ja){
		// Each element becomes its string form through optString.
		ArrayList<String> out = new ArrayList<String>();
		for(int i = 0;i<ja.length();i++){
			out.add(ja.optString(i));
		}
		return out;
	}	
}
