package dk.meltatec.appoverview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlayStoreLinks {
  /**
   * Opens the store page of the app given by appID. The referrer names this app as source and
   * carries the campaign when one is given. Falls back to the web store when no market app
   * handles the link.
   */
  public static void openAppInMarket(Context context, String appID, String campaign) {
    String extra = "";
    if (campaign != null) {
      // The referrer is already percent-encoded (%26 is &, %3D is =), so it stays one query
      // parameter. The campaign itself is appended without encoding, e.g. "app_news" adds
      // %26utm_campaign%3Dapp_news.
      extra = "%26utm_campaign%3D" + campaign;
    }
    try {
      String link = "market://details?id=" + appID + "&referrer=utm_source%3D" + context.getPackageName() + "%26utm_medium%3Dmarketing_library" + extra;
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    } catch (ActivityNotFoundException anfe) {
      // The web fallback carries the same referrer.
      String link2 = "https://play.google.com/store/apps/details?id=" + appID + "&referrer=utm_source%3D" + context.getPackageName() + "%26utm_medium%3Dmarketing_library" + extra;
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link2)));
    }
  }

  public static void openDeveloperPage(Context context) {
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
  }

  public static void openUrl(Context context, String url) {
    // There is no fallback here; if no app handles the URL, startActivity throws
    // ActivityNotFoundException.
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  public static void openAppInMarketIfId(String appID, String campaign, Context context) {
    // A null appID opens nothing.
    if (appID != null) {
      openAppInMarket(context, appID, campaign);
    }
  }
}
