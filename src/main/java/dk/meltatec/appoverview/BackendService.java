/*
 * Declares one GET of newsinfo.json, relative to the client's base URL, decoded into NewsInfo.
 */
package dk.meltatec.appoverview;

import dk.meltatec.appoverview.model.NewsInfo;

import retrofit2.Call;
import retrofit2.http.GET;

public interface BackendService {
    @GET("newsinfo.json")
    Call<NewsInfo> getNewsInfo();
}
