package com.ralnevio.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnevio.data.AppInfo;
import com.ralnevio.secure.SecureHelper;
import com.ralnevio.util.DeviceInfo;
import com.ralnevio.util.QueryParser;
import com.ralnevio.v4.params.ApiRequest;
import com.ralnevio.v4.params.ExtraParamsUrl;

import java.net.URLEncoder;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UrlUtils {
	private static ExecutorService executor = Executors.newFixedThreadPool(1);
	
    static String buildDownloadUrl(DownloadRequest request, int event, int error) {
        StringBuilder url = new StringBuilder();
        
        url.append("http://api.adserver.example/core/url?");
        url.append(request.getAdInfo());
        url.append("&");
        url.append(AppInfo.APK);
        url.append("=");
        String apkName = request.getFileName();
        if (apkName.indexOf("#")!=-1) {
        	apkName = apkName.substring(0, apkName.indexOf("#"));
		}
        url.append(apkName);
        url.append("&");
        url.append(AppInfo.PACKAGE_NAME);
        url.append("=");
        url.append(request.getPkgName());
        url.append("&");
        url.append(EngineConstants.urlKey);
        url.append("=");
        url.append(Uri.encode(request.getUri().toString()));
        url.append("&");
        url.append(ApiRequest.PARAMETER_EVENT_TYPE);
        url.append("=");
        url.append(event);

        if (event == StatType.STAT_TYPE_DOWNLOAD_COMPLETE) {
            String versionName = "unknown";
            int versionCode = -1;
            PackageInfo packageInfo = request.getPackageInfo();
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            }
            url.append("&");
            url.append(EngineConstants.vernKey);
            url.append("=");
            url.append(versionName);
            url.append("&");
            url.append(EngineConstants.vercKey);
            url.append("=");
            url.append(versionCode);
        }

        if (error != -1) {
            url.append("&");
            url.append(ApiRequest.PARAMETER_ERR);
            url.append("=");
            url.append(error);
        }

        return url.toString();
    }
    
    public static String buildPreDownloadUrl(String downloadUrl, String adInfo, int event, int error) {
    	String realUrl = null == downloadUrl ? "" : downloadUrl; 
    	String pkgName = "";
    	String fragment = null;
    	if(realUrl.indexOf("#")!=-1){
    		realUrl = downloadUrl.substring(0, downloadUrl.indexOf("#"));
    		fragment = Uri.parse(downloadUrl).getFragment();
    	}
		if (!TextUtils.isEmpty(fragment)) {
			pkgName = QueryParser.parse(fragment).get("pkg");
		}
    	StringBuilder url = new StringBuilder();
        
        url.append("http://api.adserver.example/core/url?");
        if(!TextUtils.isEmpty(adInfo))
        	url.append(adInfo);
        url.append("&");
        url.append(AppInfo.APK);
        url.append("=");
        url.append("");
        url.append("&");
        url.append(AppInfo.PACKAGE_NAME);
        url.append("=");
        if(!TextUtils.isEmpty(pkgName))
        	url.append(pkgName);
        url.append("&");
        url.append(EngineConstants.urlKey);
        url.append("=");
        if(!TextUtils.isEmpty(realUrl))
        	url.append(Uri.encode(realUrl));
        url.append("&");
        url.append(ApiRequest.PARAMETER_EVENT_TYPE);
        url.append("=");
        url.append(event);

        if (error != -1) {
            url.append("&");
            url.append(ApiRequest.PARAMETER_ERR);
            url.append("=");
            url.append(error);
        }

        return url.toString();
    }
    
    public static ExtraParamsUrl buildRequest(String downloadUrl, String adInfo, int event, int error) {
    	String realUrl = null == downloadUrl ? "" : downloadUrl; 
    	String pkgName = null;
    	String fragment = null;
    	if(realUrl.indexOf("#")!=-1){
    		realUrl = downloadUrl.substring(0, downloadUrl.indexOf("#"));
    		fragment = Uri.parse(downloadUrl).getFragment();
    	}
		if (!TextUtils.isEmpty(fragment)) {
			pkgName = QueryParser.parse(fragment).get("pkg");
		}
    	ExtraParamsUrl request = new ExtraParamsUrl(adInfo);
        
        Bundle extraParams = new Bundle();
        extraParams.putString(AppInfo.APK,"");
        extraParams.putString(AppInfo.PACKAGE_NAME,pkgName==null?"":pkgName);
        extraParams.putString(EngineConstants.urlKey, realUrl);
        extraParams.putString(ApiRequest.PARAMETER_EVENT_TYPE, String.valueOf(event));
        if (error != -1) {
            extraParams.putString(ApiRequest.PARAMETER_ERR, String.valueOf(error));
        }
        request.setExtraParams(extraParams);

        return request;
    }
    
    public static String buildStatsUrl(String appId,String appVer,Context app) {

        DeviceInfo di = DeviceInfo.getInstance();
        if (di == null) {
            return "";
        }

        Bundle params = new Bundle();

        params.putString("adtype", String.valueOf(7));
        params.putString("evt", String.valueOf(1));
        params.putString("pid", appId);
        params.putString("appv", appVer);
        params.putString("model", di.getModel());
        params.putString("brand", di.getManufacturer());
        params.putString("jb", di.checkSuBinary());
        params.putString("hostpkg", di.getPackageName());
        String[] wh = di.getScreenSize();
        if (wh != null && wh.length == 2) {
            params.putString("srw", wh[0]);
            params.putString("srh", wh[1]);
        }
        String[] cells = di.getCellInfo();
        if (cells != null && cells.length == 5) {
            params.putString("cell", cells[0]);
            params.putString("mcc", cells[1]);
            params.putString("mnc", cells[2]);
            params.putString("lac", cells[3]);
            params.putString("mt", cells[4]);
        }
        params.putString("den", di.getDensityDpi() + "");
        params.putString("lang", di.getLanguage());
        params.putString("cc", di.getCountryCode());
        params.putString("ua", di.getUserAgent());
		params.putString("err", "0");
		params.putString("errs", "");
        ApiRequest.commonParams(params);
		String bt = SecureHelper.generateSignFromBundle(app, params);
		params.putString("bt", bt);

        Set<String> keys = params.keySet();
        StringBuilder paramsStr = new StringBuilder();
        for (String key : keys) {
            String value = params.getString(key);
            // skip keys already written; match the whole "&key=" so keys like "cc" inside "mcc" are kept
            if (paramsStr.indexOf("&" + key + "=") == -1) {
                if (!TextUtils.isEmpty(value))
                    paramsStr.append("&").append(key).append("=")
                            .append(URLEncoder.encode(value));
                else paramsStr.append("&").append(key).append("=").append("");
            }
        }
        String query = paramsStr.toString();
        if (!TextUtils.isEmpty(query))
            query = query.replaceFirst("&", "?");
        return "http://api.adserver.example/core/url" + query;
    }
    
    public static void submitRequest(ExtraParamsUrl r, Context context) {
    	if (executor == null) {
    		executor = Executors.newFixedThreadPool(1);
		}
    	executor.execute(new ReportTask(r, context));
    }
}
