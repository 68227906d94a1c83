/*
 * Shows one remote news item as a Crouton banner at the top of an activity. startNewsCheck reads
 * default SharedPreferences to decide whether to call fetchNews, which downloads a NewsInfo
 * asynchronously through BackendClient. An item whose ID equals the stored last-shown ID is
 * skipped; otherwise the new ID is stored and, unless the news names the running app's own
 * package, showNewsPopup runs. showNewsPopup builds the view with createNewsView and shows the
 * banner only once Glide has loaded the news image. A click on the banner opens the store page or
 * link and then forwards to the caller's listener.
 */
package dk.meltatec.appoverview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import dk.meltatec.appoverview.model.NewsInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppNewsHelper {

  // The very first start only records itself; news are checked from the next start on.
  public static void startNewsCheck(Activity activity, OnClickListener listener, int additionalTopPadding) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    // A missing key reads as true, so only the very first call takes this branch.
    if (prefs.getBoolean("first_time_start", true)) {
      // commit writes synchronously, so the flag is stored before the method returns.
      prefs.edit().putBoolean("first_time_start", false).commit();
    } else {
      fetchNews(activity, listener, additionalTopPadding);
    }
  }

  /**
   * Offline it returns without showing anything; online, showing happens later in the Glide
   * callback, not in this method.
   */
  private static void showNewsPopup(final NewsInfo info, final Activity activity, final OnClickListener listener, int additionalTopPadding) {
    if (!NetworkUtils.isConnected(activity)) return;
    final View newsView = createNewsView(info, activity, additionalTopPadding);
    Log.d("AppNews", "prfetching image with glide");
    String image = info.getImage();
    ImageView newsImageView = (ImageView) newsView.findViewById(R.id.news_image);
    try {
      // The image is loaded into the banner's ImageView; the Crouton is built and shown only in
      // onResourceReady, so a failed image load means no banner at all.
      Glide
          .with(activity)
          .load(image)
          .listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                       boolean isFirstResource) {
              Log.e("AppNews", "App news image could not be fetched");
              // Returning false leaves the failure to Glide's own handling of the target.
              return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource,
                                           String model,
                                           Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
              Log.d("AppNews", "fetched App news image - so show Cruton");
              final Crouton crouton = Crouton.make(activity, newsView);
              // The duration carried by the news item becomes the Crouton's display duration.
              int duration = info.getShowDuration();
              crouton.setConfiguration(new Configuration.Builder().setDuration(duration).build());
              newsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                  Log.d("AppNews", "Clicked news item");
                  // An app ID wins over a link; with neither, the click only reaches the caller's
                  // listener.
                  if (info.getAppID() != null) {
                    PlayStoreLinks.openAppInMarketIfId(info.getAppID(), "app_news", activity);
                  } else if (info.getLink() != null) {
                    PlayStoreLinks.openUrl(activity, info.getLink());
                  }
                  if (listener != null) listener.onClick(v);
                }
              });

              // The banner's entry animation starts 2000 ms after show is called.
              crouton.getInAnimation().setStartOffset(2000L);

              crouton.show();

              // The close button hides the banner before its duration runs out.
              newsView.findViewById(R.id.news_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                  crouton.hide();
                }
              });

              // Returning false lets Glide still put the drawable into the ImageView, so the
              // loaded image appears in the banner.
              return false;
            }
          })
          .into(newsImageView);
    } catch (IllegalArgumentException e) {
    }
  }

  private static View createNewsView(NewsInfo info, Activity activity, int additionalTopPadding) {

    // Setup top view with headline texts
    LayoutInflater inflater = activity.getLayoutInflater();
    View topView = inflater.inflate(R.layout.app_news_item, null);

    TextView textView = (TextView) topView.findViewById(R.id.news_title);
    textView.setTextColor(info.getTextColor());
    textView.setText(info.getTitle());

    textView = (TextView) topView.findViewById(R.id.news_desc);
    textView.setTextColor(info.getTextColor());
    textView.setText(info.getDescription());
    textView = (TextView) topView.findViewById(R.id.news_super_title);
    textView.setTextColor(info.getTextColor());
    textView.setText(info.getHeading());

    topView.setBackgroundColor(info.getBackgroundColor());
    // Only the top padding comes from the caller; the other three sides are set to 0.
    topView.setPadding(0, additionalTopPadding, 0, 0);
    return topView;
  }

  private static void fetchNews(final Activity activity, final OnClickListener listener, final int additionalTopPadding) {
    // Each fetch builds a new Retrofit client and service.
    BackendService service = BackendClient.getBackendService();
    service.getNewsInfo().enqueue(new Callback<NewsInfo>() {
      @Override
      public void onResponse(Call<NewsInfo> call, Response<NewsInfo> response) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // ID of the last item stored for display, compared with the downloaded one.
        String lastIdSeen = prefs.getString("last_news_id_shown", "");
        NewsInfo newsInfo = response.body();
        Log.d("AppNews", "App news has been downloaded");
        // A null body, as for an unsuccessful response, or an item without an ID ends here with
        // nothing shown or stored.
        if (newsInfo != null && newsInfo.getId() != null && lastIdSeen != null) {
          if (lastIdSeen.equals(newsInfo.getId())) {
            Log.d("AppNews", "App news has already been shown");
          } else {
            String newsId = newsInfo.getId();
            // The ID is stored before any display, so the item counts as shown even when the
            // own-app check, being offline or a failed image stops the banner; apply writes in the
            // background.
            prefs.edit().putString("last_news_id_shown", newsId).apply();

            // Never advertise the running app to itself; news without an app ID may have a link
            if (!activity.getPackageName().equals(newsInfo.getAppID())) {
              showNewsPopup(newsInfo, activity, listener, additionalTopPadding);
            }
          }
        }
      }

      @Override
      public void onFailure(Call<NewsInfo> call, Throwable t) {
        // Network or conversion failures are only logged, with no retry.
        Log.e("AppNews", "App news could not be downloaded: \n " + t.toString());
      }
    });
  }
}
