/*
 * Holds one GELF-style log record and serializes it with a shared Gson instance, whose field names
 * become the JSON keys.
 */
package lv.inbox.mailapp.logging;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class GelfMessage {
	private Map<String, String> additionalData = new HashMap<String, String>();
	private String shortMessage;
	private String host;
	/**
	 * Always 6, the syslog informational level, since nothing here changes it.
	 */
	private int loglevel = 6;
	private String trace;
	private String facility;

	private static final Gson gson = new Gson();
	
	public void setShortMessage(String shortMessage) {
		this.shortMessage = shortMessage;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setStackTrace(String trace) {
		this.trace = trace;
	}

	public void setFacility(String string) {
		this.facility = string;
	}

	public void putData(String key, String data) {
		additionalData.put(key, data);
	}

	/**
	 * Replaces the whole map instead of merging, so earlier entries are dropped and later putData
	 * calls write into the caller's map.
	 */
	public void putData(Map<String, String> additionalData) {
		this.additionalData = additionalData;
	}

	public String toJson() {
		return gson.toJson(this);
	}

	@Override
	public String toString() {
		return toJson();
	}
}
