package com.ralnevio.engine;

/**
 * The listener listening result of methods requiring service to do some job,
 * like loadPackageList and loadDownloadedApps.
 */
public interface StatusListener {

    /**
     * indicate if the parameters of 'pkgNamesResult' can be used
     * 
     * @param pkgNamesResult
     *      true if the results are fine, otherwise false
     */
    void onPackageListResult(boolean pkgNamesResult);

    /**
     * indicate if the parameters of 'getDownloadedAppsResult' can be used
     * 
     * @param getDownloadedAppsResult
     *      true if the results are fine, otherwise false
     */
    void onDownloadedAppsResult(boolean getDownloadedAppsResult);
}
