package com.ralnevio.engine;

import com.ralnevio.exception.PBException;
import com.ralnevio.response.PreDownloadResponse;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;
import com.ralnevio.database.PreDownloadDao;
import com.ralnevio.http.HttpRequester;

import java.io.File;

public class PreDownloadTask implements Runnable {

	final DownloadManager manager;
	private String appId;
    private String appVersion;
    
    public PreDownloadTask(DownloadManager mDownloadManger, String mAppId, String mAppVersion) {
    	manager = mDownloadManger;
        this.appId=mAppId;
        this.appVersion=mAppVersion;
    }

	@Override
	public void run() {
		
		PBLog.d("AdSdk-DownloadManager", "begin get predownload list.");
		
		String phoneSdcardDir = AppUtils.getSdcardDirectory();
        if (phoneSdcardDir == null) {
            PBLog.d("AdSdk-DownloadManager", "sdcard not exits or make dirs failed.");
            return;
        }
        String writePath = phoneSdcardDir + File.separator+EngineConstants.dataDirName;
        
        if(manager.isDateStampToday(writePath)){
        	PBLog.d("AdSdk-DownloadManager", "today has get list yet.");
        	manager.loadPreDownloadList();
        	return;
        }
        
        String url = UrlUtils.buildStatsUrl(appId, appVersion, manager.context);
        try{
        	String result = HttpRequester.getInstance(manager.context)
        			.request(String.class, url, "GET", null);
        	PreDownloadResponse response = new PreDownloadResponse();
    		response.parse(result);
    		if (response != null && response.isResult()) {
    			PBLog.d("AdSdk-DownloadManager", "get predown list return.");
    			manager.writeDateStamp(writePath);//write date to file
    			PreDownloadDao dao = new PreDownloadDao();
    			for (PreDownloadData data: response.getAdList()) {
    				data.adName=data.adName+"&pred=1&adtype="+data.type;
					data.title="pid="+appId+"&appv"+"="+appVersion;
					dao.insert(data);//save predowndata into mobile db
					
				}
    			manager.loadPreDownloadList();
    		}
        }catch (PBException e) {
			e.printStackTrace();
		}
	}
}
