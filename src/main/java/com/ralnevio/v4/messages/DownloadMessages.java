/*
 * Holds the user-facing download and storage status texts in two parallel 13-entry tables, one
 * English and one Chinese. When the class is first initialised, it copies one table's entries into
 * public static fields, and callers read those fields directly. The table is chosen from the
 * default locale's display language at that moment. A later locale change is not reflected while
 * the class stays loaded.
 */
package com.ralnevio.v4.messages;

import java.util.Locale;

public final class DownloadMessages {
  /**
   * Index order matters because selectMessages reads both arrays by position 0 to 12. An entry
   * added or moved here must be added or moved at the same index in the other array.
   */
  static final String[] englishMessages = { 
      "Preparing to download.", "Download in progress.", 
      "Download complete.", "Error happens while downloading.", 
      "Please wait, will download soon.", "Downloading the file now.", 
      "Network unavailable, will auto resume after recovery.", 
      "Android Market", "SDCard not available, operation canceled.", 
      "SDCard is almost full, pls clean up SDCard at first.", 
      "Download error, file not exist in server.", "File System IO error", 
      "Begin download" };
  static final String[] chineseMessages = { 
      "正在准备下载", "正在下载", "下载成功", "下载失败", 
      "您的应用开始下载，稍后将提示您安装！", "您的应用正在下载，请稍等", 
      "当前网络不可用， 网络恢复后会自动恢复下载", 
      "安卓商店", 
      "SD卡不存在， 请稍后再试.", "SD卡空间不足， 请释放些空间后再试.", "下载失败：该文件在服务器不存在.", "文件IO错误", "开始下载" };
  /**
   * Display language of the default locale, recorded when the messages were selected.
   */
  private static String language;
  public static String preparingMessage;
  public static String downloadingMessage;
  public static String completeMessage;
  public static String errorMessage;
  public static String waitMessage;
  public static String startingMessage;
  public static String networkUnavailableMessage;
  public static String appMarketName;
  public static String sdcardUnavailableMessage;
  public static String sdcardFullMessage;
  public static String fileNotFoundMessage;
  public static String ioErrorMessage;
  public static String beginDownloadMessage;
  
  static {
    // Runs when the class is first used, so every field is set before any outside read.
    selectMessages();
  }
  
  private static void selectMessages() {
    // Both sides of the check are rendered in the default locale's display language, so this
    // compares two names in the same language. Any language whose name does not start with
    // Chinese's display name gets the English table.
    language = Locale.getDefault().getDisplayLanguage();
    if (language.startsWith(Locale.CHINESE.getDisplayName())) {
      preparingMessage = chineseMessages[0];
      downloadingMessage = chineseMessages[1];
      completeMessage = chineseMessages[2];
      errorMessage = chineseMessages[3];
      waitMessage = chineseMessages[4];
      startingMessage = chineseMessages[5];
      networkUnavailableMessage = chineseMessages[6];
      appMarketName = chineseMessages[7];
      sdcardUnavailableMessage = chineseMessages[8];
      sdcardFullMessage = chineseMessages[9];
      fileNotFoundMessage = chineseMessages[10];
      ioErrorMessage = chineseMessages[11];
      beginDownloadMessage = chineseMessages[12];
    } else {
      preparingMessage = englishMessages[0];
      downloadingMessage = englishMessages[1];
      completeMessage = englishMessages[2];
      errorMessage = englishMessages[3];
      waitMessage = englishMessages[4];
      startingMessage = englishMessages[5];
      networkUnavailableMessage = englishMessages[6];
      appMarketName = englishMessages[7];
      sdcardUnavailableMessage = englishMessages[8];
      sdcardFullMessage = englishMessages[9];
      fileNotFoundMessage = englishMessages[10];
      ioErrorMessage = englishMessages[11];
      beginDownloadMessage = englishMessages[12];
    }
  }
}
