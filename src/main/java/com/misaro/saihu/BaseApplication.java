/*
 * Sets up process-wide state when the app starts: it keeps the application context and itself in
 * statics, creates the location service and its log writer, starts the map SDK, the xUtils layer
 * and the crash handler, and sets the header cache path. It then loads the saved phone and token
 * into FusionField, so that other code finds login state there before making any request. The last
 * known location is held in a static that outside code fills through setBdLocation.
 */
package com.misaro.saihu;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.service.LocationService;
import com.baidu.location.service.WriteLog;
import com.baidu.mapapi.SDKInitializer;
import com.misaro.saihu.util.CrashHandler;
import com.misaro.saihu.util.FileUtils;
import com.misaro.saihu.util.FusionField;
import com.misaro.saihu.util.PreferenceUtil;
import com.misaro.saihu.util.StorageUtils;

import org.xutils.x;

public class BaseApplication extends Application{

	public static BaseApplication instance;
	public LocationService locationService;
	/**
	 * Set only in onCreate, so this is null for any code that runs before the application is
	 * created.
	 */
	private static Context mContext;

	public static void setBdLocation(BDLocation location) {
		BaseApplication.location = location;
	}

	/**
	 * Null until setBdLocation is first called; it holds only the most recent value passed in.
	 */
	private static BDLocation location;

	public static BDLocation getLocation() {
		return location;
	}

	public static BaseApplication getInstance() {
		if (instance == null) {
			instance = new BaseApplication();
		}
		return instance;
	}

	public static Context getContext() {
		return mContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		instance = this;

		locationService = new LocationService(getApplicationContext());
		WriteLog.getInstance().init();

		SDKInitializer.initialize(this);

		/**************实例化XUtils部分**************************/
		x.Ext.init(this);
		x.Ext.setDebug(true);

		initErrorHandler();
		FusionField.headerCachePath = StorageUtils.getIndividualCacheDirectory(this).getAbsolutePath()+"/header/";

		FileUtils.initFileDirs();
		// PreferenceUtil has to be initialised here, before the two reads below use it.
		PreferenceUtil.init(getApplicationContext());

		FusionField.currentPhone = PreferenceUtil.getString("phone", "");
		FusionField.token = PreferenceUtil.getString("token","");

		// If only one of the two values was saved, for example a phone with no token, both are
		// reset in memory and in preferences, so phone and token are always either both kept or
		// both cleared.
		if (TextUtils.isEmpty(FusionField.currentPhone) || TextUtils.isEmpty(FusionField.token)) {
			FusionField.currentPhone = "";
			FusionField.token = "";
			//清空sp存的值
			PreferenceUtil.commitString("phone", "");
			PreferenceUtil.commitString("token", "");
		}
	}

	/**
	 * 异常处理
	 */
	private void initErrorHandler() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
	}
}
