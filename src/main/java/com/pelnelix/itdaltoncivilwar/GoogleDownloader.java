package com.pelnelix.itdaltoncivilwar;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Download service for expansion files. The key and salt below are handed to the library for its
 * licence check.
 */
public class GoogleDownloader extends DownloaderService {

	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
  // You must use the public key belonging to your publisher account
  public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0,
          0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
  };
  // You should also modify this salt

  @Override
  public String getPublicKey() {
      return BASE64_PUBLIC_KEY;
  }

  @Override
  public byte[] getSALT() {
      return SALT;
  }

  /**
   * Alarms from the service are routed to GoogleDownloadReceiver, which restarts this service if
   * needed.
   */
  @Override
  public String getAlarmReceiverClassName() {
      return GoogleDownloadReceiver.class.getName();
  }
}
