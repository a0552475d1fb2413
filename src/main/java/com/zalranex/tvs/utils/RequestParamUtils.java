/*
 * Builds the JSON pieces of an ad request: app, device (with a nested geo object), user, film and
 * single-element impression arrays for each ad kind. Every builder wraps its work in one catch-all
 * try. A failure therefore returns the object filled up to that point instead of throwing, and
 * later keys are simply absent. buildDeviceParam also writes the screen width and height into
 * ADConfig as a side effect and calls buildGeoParam for its geo key.
 */
package com.zalranex.tvs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import com.zalranex.tvs.constants.Constants;
import com.zalranex.tvs.utils.display.ScreenModeHandler;
import com.zalranex.tvs.utils.display.WindowSizeUtils;
import com.zalranex.tvs.utils.other.AppInfoHandler;
import com.zalranex.tvs.utils.other.ConfigValueHandler;
import com.zalranex.tvs.utils.other.PhoneInfoHandler;
import com.zalranex.tvs.utils.sp.ADConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestParamUtils {
	
	public final static String TAG = "RequestParamUtils";

    /**
     * Object app
     * @return  json String
     */
	public static JSONObject buildAppParam(Activity activity, String appKey){
		// appKey goes in first, so even if package lookup throws the returned object still carries
		// it.
		JSONObject appJsonObj = new JSONObject();
		try{
			appJsonObj.put("appKey", appKey);
			PackageManager packageManager = activity.getApplicationContext().getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
			PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
		
			appJsonObj.put("appChannel",ConfigValueHandler.getChannel(activity));//"channel"
			// getApplicationLabel returns a CharSequence. If the cast fails, the exception skips
			// ver, bundle and the fixed keys below.
			appJsonObj.put("name", (String)packageManager.getApplicationLabel(applicationInfo));
			appJsonObj.put("ver", packageInfo.versionName);
			appJsonObj.put("bundle", activity.getPackageName());
			// These four keys are constant placeholders sent the same way for every app.
			appJsonObj.put("paid", 0);//付费应用标志
			appJsonObj.put("storeurl", "");//应用的该种类型在第三方应用商店的链接地址
			appJsonObj.put("keywords", "");//标签, 分类标签组合
			appJsonObj.put("sspId", "");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return appJsonObj;
	}
	
	/**
	 * Object device
	 * @param activity
	 * @param isSecure
	 * @return
	 */
    public static JSONObject buildDeviceParam(Activity activity,Boolean isSecure){
		JSONObject deviceJsonObj = new JSONObject();
		try{
			deviceJsonObj.put("sdkVersion", Constants.VERSION);
			
			//手机品牌
			deviceJsonObj.put("brand", PhoneInfoHandler.getBrand());
			// widthPixels and heightPixels follow the current orientation, so a landscape screen
			// reports the longer side as width.
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();  
	        int densityDpi = dm.densityDpi;  
	        int width = dm.widthPixels;
			int height = dm.heightPixels;
			// The screen size is saved before the identifier lookups, so it is stored even if a
			// later call throws.
			ADConfig.putValue(activity, "screenWidth", width);
			ADConfig.putValue(activity, "screenHeight", height);
			deviceJsonObj.put("imei", PhoneInfoHandler.getDeviceID(activity));
			deviceJsonObj.put("imsi", PhoneInfoHandler.getIMSI(activity));
			deviceJsonObj.put("androidId",PhoneInfoHandler.getAndroidID(activity));
			deviceJsonObj.put("idfa","");//广告标示符，用于标记iOS终端设备
			
			String mac=PhoneInfoHandler.getMAC(activity);
			TvBlackDebug.e(TAG, "MAC="+mac);
			deviceJsonObj.put("mac",mac);
			deviceJsonObj.put("model", PhoneInfoHandler.getModel());
			
			deviceJsonObj.put("androidAdId","");//Android系统广告ID 
			deviceJsonObj.put("plmn", PhoneInfoHandler.getPLMN(activity));
			
			//手机宽度
			deviceJsonObj.put("w", width);  
	        //手机高度
	        deviceJsonObj.put("h", height);
	        //手机当前DPI
	        deviceJsonObj.put("dpi", densityDpi);
	        
	        //应用版本号
	        deviceJsonObj.put("appVersion", AppInfoHandler.getAppVersionName(activity));

	        deviceJsonObj.put("os", Constants.OS);//android操作系统号
	        
	        // The version code is sent as a string via String.valueOf, unlike the numeric w, h and
	        // dpi.
	        deviceJsonObj.put("osv", String.valueOf(PhoneInfoHandler.getAndroidVersionCode()));//android系统版本号
	        
	        deviceJsonObj.put("make", PhoneInfoHandler.getManufacture());//设备制造商
	        
	        deviceJsonObj.put("devicetype", WindowSizeUtils.getDeviceType(activity));//1 电话 2平板 3 电视
	        
	        deviceJsonObj.put("dnt",0);//是否需要不跟踪Do Not Track，0：正常， 1：opt-out，勾选了不跟踪按钮
	        
	        deviceJsonObj.put("adt",1);//ad tracking, 1表示可以追踪, 0表示跟踪被限制
	        deviceJsonObj.put("connectiontype", NewWorkUtils.getConnectionType(activity));//网络类型

	        deviceJsonObj.put("orientation", ScreenModeHandler.getScreenMode(activity));//屏幕展示方向
	        
	        deviceJsonObj.put("idfv","");//Identifier For Vendor
	        deviceJsonObj.put("openudid","");
	        // buildGeoParam catches its own errors, so a geo failure yields a partial geo object
	        // rather than stopping the device object.
	        deviceJsonObj.put("geo",buildGeoParam(activity));

	        deviceJsonObj.put("local", PhoneInfoHandler.getLanguage());//手机当前所用语言
	        deviceJsonObj.put("ua", Constants.ua);
	        // Always an empty array; no scan results are added.
	        deviceJsonObj.put("wifiList",new JSONArray());
	        // When getIsGooglePlayVersion is true, cellInfo is the string "0" and the telephony
	        // service is not queried.
	        if(Constants.getIsGooglePlayVersion()){
	        	deviceJsonObj.put("cellInfo","0");
	        }else{
		        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE); 
		        CellLocation cellLocation = tm.getCellLocation();
		        // cellid stays 0 when there is no location or it is neither GSM nor CDMA. Both
		        // platform getters return -1 when the id is unknown.
		        int cellid = 0;
		        if(cellLocation != null && cellLocation instanceof GsmCellLocation){
		        	TvBlackDebug.v(TAG, "GSM");
			        GsmCellLocation gsmLc = (GsmCellLocation)cellLocation;  
			           cellid = gsmLc.getCid();
			       } 
		       if(cellLocation != null && cellLocation instanceof CdmaCellLocation){
		    		CdmaCellLocation cdmaLc = (CdmaCellLocation)cellLocation;  
		    		cellid = cdmaLc.getBaseStationId();  
		    		TvBlackDebug.v(TAG, "CDMA");
		        }  
		       // Sent as a string; a cell id of 12345 becomes "12345".
		       String cellInfo = String.valueOf(cellid);
		       deviceJsonObj.put("cellInfo",cellInfo);
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return deviceJsonObj;
	}
    
    /**
     * Object geo 经纬度等相关地理位置信息对象
     * 字段：lat, lon, time, type, country, region, city, zip
     * @param activity
     * @return
     */
    public static JSONObject buildGeoParam(Activity activity){
    	JSONObject geoParamJson=new JSONObject();
    	try{
    		
    		PackageManager packageManager = activity.getPackageManager();  
    		PackageInfo packageInfo = null;
            try {
                // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
                packageInfo = packageManager.getPackageInfo(AppInfoHandler.getPackageName(activity), PackageManager.GET_PERMISSIONS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // requestedPermissions lists permissions declared in the manifest, not whether they
            // were granted at runtime.
            String[] permissions = packageInfo.requestedPermissions;
            boolean coarse = false;
            boolean fine = false;
            if (permissions != null) {
                for (String permission : permissions) {
                    if ("android.permission.ACCESS_COARSE_LOCATION".equals(permission)) {
                        coarse = true;
                    }
                    if ("android.permission.ACCESS_FINE_LOCATION".equals(permission)) {
                        fine = true;
                    }
                }
            }
            
            // Both location permissions must be declared. Declaring only one sends the zero
            // fallback below.
            if(fine && coarse){
            	TvBlackDebug.v(TAG, "提交位置");
            	PhoneInfoHandler.Location loc=PhoneInfoHandler.getLocation(activity);
            	geoParamJson.put("lat", Float.valueOf(loc.lat));//维度
            	geoParamJson.put("lon", Float.valueOf(loc.lng));//经度
            	geoParamJson.put("time", loc.time);//时间戳
            }else{
            	TvBlackDebug.v(TAG, "不提交位置");
            	// The fallback sends lat and lon as 0.0 and time as the string "0".
            	geoParamJson.put("lat", 0.0);//维度
            	geoParamJson.put("lon", 0.0);//经度
            	geoParamJson.put("time", "0");//时间戳
            }
        
        	// type is always 1, and region, city and zip are always empty strings.
        	geoParamJson.put("type", 1);//地理位置来源
         	geoParamJson.put("country", PhoneInfoGetter.getISOCountryCode(activity));//国家码
        	geoParamJson.put("region", "");//地区码
        	geoParamJson.put("city", "");//城市名称
        	geoParamJson.put("zip", "");//邮编
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return geoParamJson;
    }

    
    
    /**
     * Object user 用户对象
     * 字段：gender 性别, age 年龄, keywords 标签
     * @return
     */
    public static JSONObject buildUserParam(){
    	JSONObject userParamJson=new JSONObject();
    	try{
    		// All three user fields are sent as empty strings whatever the device or user.
    		userParamJson.put("gender", "");
    		userParamJson.put("age", "");
    		userParamJson.put("keywords", "");
    		userParamJson.toString();
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return userParamJson;
    }
    
    /**
     * Object film 影片相关
     * @param filmSource 影片首播国家
     * @param filmName 影片名称
     * @param filmAnthology 影片剧集
     * @return
     */
    public static JSONObject buildFilmParam(String filmSource,String filmName,String filmAnthology){
    	JSONObject filmObject=new JSONObject();
    	try{
    		// org.json removes a key when its value is null, so a null film argument leaves that
    		// key out.
    		filmObject.put("filmSource", filmSource);
    		filmObject.put("filmName", filmName);
    		filmObject.put("filmAnthology", filmAnthology);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return filmObject;
    }
    
    
    /**
     * Object Impression 广告位列表，字段：id, instl, splash, adtype, banner
     * @param adType 广告类型
     * @return
     */
    public static JSONArray buildImpressionADParam(Constants.AD_Type adType){
    	    	// Delegates with width, height and pos all 0.
    	    	return buildImpressionADParam(adType,0,0,0);
    	
    }
    /**
     * One impression with id "0", marked neither interstitial nor splash, whose banner carries the
     * given size and position.
     */
    public static JSONArray buildImpressionADParam(Constants.AD_Type adType,int width, int height,int pos){
    	JSONArray impressionArray=new JSONArray();
    	try{
	        JSONObject impressionJsonObj= new JSONObject();
	        impressionJsonObj.put("id","0");
	        impressionJsonObj.put("instl",0);//是否为插页广告。 0表示非插页广告，1表示插页广告
	        impressionJsonObj.put("splash",0);//是否为开屏广告。0表示非开屏广告，1表示开屏广告
	        impressionJsonObj.put("adtype",adType.getCode());//广告素材类型
	        JSONObject bannerObject=new JSONObject();
	        bannerObject.put("w", width);
	        bannerObject.put("h", height);
	        bannerObject.put("pos", pos);
	        impressionJsonObj.put("banner", bannerObject);
	        impressionArray.put(impressionJsonObj);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
    	return  impressionArray;
    	
    }
    
    /**
     * 生成插屏广告请求参数
     * @return
     */
    public static JSONArray buildImpressionIntersititialParam(){
    	JSONArray impressionArray=new JSONArray();
    	try{
	        JSONObject impressionJsonObj= new JSONObject();
	        impressionJsonObj.put("id","0");
	        // Interstitial requests set instl to 1 and, unlike banner requests, carry no banner
	        // object.
	        impressionJsonObj.put("instl",1);//是否为插页广告。 0表示非插页广告，1表示插页广告
	        impressionJsonObj.put("splash",0);//是否为开屏广告。0表示非开屏广告，1表示开屏广告
	        impressionJsonObj.put("adtype",Constants.AD_Type.AD_Instl.getCode());//广告素材类型
	        impressionArray.put(impressionJsonObj);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
    	return  impressionArray;
    }
    
    /**生成开屏广告请求参数
     * @return
     */
    public static JSONArray buildImpressionSplashParam(){
    	JSONArray impressionArray=new JSONArray();
    	try{
	        JSONObject impressionJsonObj= new JSONObject();
	        impressionJsonObj.put("id","0");
	        impressionJsonObj.put("instl",0);//是否为插页广告。 0表示非插页广告，1表示插页广告
	        // Splash requests set splash to 1 and carry no banner object.
	        impressionJsonObj.put("splash",1);//是否为开屏广告。0表示非开屏广告，1表示开屏广告
	        impressionJsonObj.put("adtype",Constants.AD_Type.AD_Splash.getCode());//广告素材类型
	        impressionArray.put(impressionJsonObj);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
    	return  impressionArray;
    	
    }
    
    /**
     * 生成横幅广告请求参数
     * @param activity
     * @param width
     * @param height
     * @return
     */
    public static JSONArray buildImpressionBannerParam(Activity activity,int width, int height){
    	JSONArray impressionArray=new JSONArray();
    	try{
	        JSONObject impressionJsonObj= new JSONObject();
	        impressionJsonObj.put("id","0");
	        impressionJsonObj.put("instl",0);//是否为插页广告。 0表示非插页广告，1表示插页广告
	        impressionJsonObj.put("splash",0);//是否为开屏广告。0表示非开屏广告，1表示开屏广告
	        impressionJsonObj.put("adtype",Constants.AD_Type.AD_Banner.getCode());//广告素材类型
	        JSONObject bannerObject=new JSONObject();
	        bannerObject.put("w", width);
	        bannerObject.put("h", height);
	        // The banner position is fixed at 0 here; use buildImpressionADParam to pass another.
	        bannerObject.put("pos", 0);
	        impressionJsonObj.put("banner", bannerObject);
	        impressionArray.put(impressionJsonObj);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
    	return  impressionArray;
    }
    
    /**
     * 生成原生视频广告请求参数
     * @param activity
     * @param width
     * @param height
     * @return
     */
    public static JSONArray buildImpressionVedioParam(Activity activity,int width, int height){
    	JSONArray impressionArray=new JSONArray();
    	try{
	        JSONObject impressionJsonObj= new JSONObject();
	        // This impression has no instl, splash or adtype keys, only a video object with size
	        // and MIME types.
	        impressionJsonObj.put("id","0");
	        JSONObject videoObject=new JSONObject();
	        videoObject.put("w", width);
	        videoObject.put("h", height);
	        JSONArray mimes=new JSONArray();
	        // The accepted MIME list is fixed at these two types.
	        mimes.put("video/x-ms-wmv");
	        mimes.put("video/x-flv");
	        videoObject.put("mimes", mimes);
	        
	        impressionJsonObj.put("video", videoObject);
	        
	        
	        impressionArray.put(impressionJsonObj);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
    	return  impressionArray;
    }
    
    
}
