package dk.meltatec.appoverview;

import app.net.gson.a_2;

import d.m;

public class BackendClient {
  /**
   * Builds a new client on every call; nothing is cached.
   */
  public static final BackendService getBackendService() {
    m.a_2 builder = new m.a_2().a(System.getProperty("appnews.backend", "https://backend.example/appinfo/"));
    builder.a(a_2.a());
    m client = builder.a();
    BackendService service = client.a(BackendService.class);
    return service;
  }
}
