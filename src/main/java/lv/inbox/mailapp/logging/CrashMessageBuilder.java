/*
 * Assembles a GelfMessage describing a crash. The caller fills the builder through chained
 * setters, then build reads the stored exception, context and optional account and gathers device,
 * settings, memory and package details through the collector classes. The stack trace, facility,
 * short message and host go into the message's own fields, and everything else becomes a string
 * entry under a fixed key. setException and setContext must be called before build, since build
 * dereferences both without a null check; the account may be left unset.
 */
package lv.inbox.mailapp.logging;

import android.Manifest;
import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.format.Time;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import lv.inbox.mailapp.R;
import lv.inbox.mailapp.logging.collector.ConfigurationCollector;
import lv.inbox.mailapp.logging.collector.DeviceFeaturesCollector;
import lv.inbox.mailapp.logging.collector.DisplayManagerCollector;
import lv.inbox.mailapp.logging.collector.DumpSysCollector;
import lv.inbox.mailapp.logging.collector.PackageManagerWrapper;
import lv.inbox.mailapp.logging.collector.ReflectionCollector;
import lv.inbox.mailapp.logging.collector.SettingsCollector;
import lv.inbox.mailapp.logging.collector.SharedPreferencesCollector;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.AppConf;

public class CrashMessageBuilder {

	private Context context;
	private AppConf appConf;
	private Account account;

	private Throwable exception;

	public CrashMessageBuilder setException(Throwable throwable) {
		this.exception = throwable;
		return this;
	}

	public CrashMessageBuilder setAccount(Account account) {
		this.account = account;
		return this;
	}

	public CrashMessageBuilder setContext(Context context) {
		this.context = context;
		return this;
	}

	public CrashMessageBuilder setAppConf(AppConf appConf) {
		this.appConf = appConf;
		return this;
	}

	/**
	 * Runs every collector synchronously on the calling thread and returns a new message on each
	 * call. The short message is the exception's own message, which may be null.
	 */
	public GelfMessage build() {
		GelfMessage message = new GelfMessage();
		message.setFacility(getfacility());
		message.setStackTrace(getStackTrace());
		message.setShortMessage(exception.getMessage());
		message.setHost(AndroidUtils.getId(context));

		if (account != null) {
			message.putData("user", account.name);
		}

		message.putData("configuration", ConfigurationCollector.collectConfiguration(context));

		if (!(exception instanceof OutOfMemoryError)) {
			message.putData("mem_info", DumpSysCollector.collectMemInfo());
		}

		message.putData("package_name", context.getPackageName());

		// The two reflection results are joined into one string, with the VERSION constants after
		// the Build constants.
		message.putData("build", ReflectionCollector.collectConstants(android.os.Build.class)
				+ ReflectionCollector.collectConstants(android.os.Build.VERSION.class, "VERSION"));

		message.putData("phone_model", android.os.Build.MODEL);
		message.putData("android_version", android.os.Build.VERSION.RELEASE);
		message.putData("brand", android.os.Build.BRAND);
		message.putData("product", android.os.Build.PRODUCT);

		message.putData("total_mem", Long.toString(DumpSysCollector.getTotalInternalMemorySize()));
		message.putData("total_avail_mem", Long.toString(DumpSysCollector.getAvailableInternalMemorySize()));

		message.putData("display", DisplayManagerCollector.collectDisplays(context));

		// format3339(false) keeps the time of day, so the crash date is a full RFC 3339 timestamp
		// in local time.
		Time curDate = new Time();
		curDate.setToNow();
		message.putData("crash_date", curDate.format3339(false));

		message.putData("device_features", DeviceFeaturesCollector.getFeatures(context));

		message.putData("environment", ReflectionCollector.collectStaticGettersResults(Environment.class));

		message.putData("system_settings", SettingsCollector.collectSystemSettings(context));
		message.putData("secure_settings", SettingsCollector.collectSecureSettings(context));
		message.putData("global_settings", SettingsCollector.collectGlobalSettings(context));
		message.putData("shared_prefs", SharedPreferencesCollector.collect(context));

		final PackageManagerWrapper pm = new PackageManagerWrapper(context);

		PackageInfo pi = pm.getPackageInfo();

		// When package info cannot be read, app_version_name gets a placeholder and
		// app_version_code is left out of the message.
		if (pi != null) {
			message.putData("app_version_code", Integer.toString(pi.versionCode));
			message.putData("app_version_name", pi.versionName != null ? pi.versionName : "not set");
		} else {
			message.putData("app_version_name", "Package info unavailable");
		}

		// udid_imei is written only if this app holds READ_PHONE_STATE and the collector returns a
		// non-null id.
		if (pm.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
			String deviceId = DumpSysCollector.getDeviceId(context);
			if (deviceId != null) {
				message.putData("udid_imei", deviceId);
			}
		}

		// Repeats the value already used as the message host, as a data entry.
		message.putData("deviceId", AndroidUtils.getId(context));

		return message;
	}

	private String getfacility() {
		return "AndroidMailApp-" + context.getResources().getString(R.string.app_name);
	}

	/**
	 * Walks getCause until it reaches null and prints each throwable's trace into one buffer. For
	 * example, an exception with one cause yields two traces: the outer one, then the cause.
	 */
	private String getStackTrace() {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		
		Throwable cause = exception;
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		final String stacktraceAsString = result.toString();
		printWriter.close();
		
		return stacktraceAsString;
	}
}
