/*
 * Builds a Gson-backed Retrofit BackendService whose base URL comes from the system property
 * appnews.backend or a default.
 */
package dk.meltatec.appoverview;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BackendClient {
  public static final BackendService getBackendService() {
    Retrofit.Builder builder = new Retrofit.Builder().baseUrl(System.getProperty("appnews.backend", "https://backend.example/appinfo/"));
    builder.addConverterFactory(GsonConverterFactory.create());
    Retrofit client = builder.build();
    return client.create(BackendService.class);
  }
}
