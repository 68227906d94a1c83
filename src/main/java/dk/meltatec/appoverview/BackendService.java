package dk.meltatec.appoverview;

import d.b.f;

import dk.meltatec.appoverview.model.NewsInfo;

/**
 * Only the news record is fetched here; AppNewsHelper reads it.
 */
public interface BackendService {
    @f(a = "newsinfo.json")
    d.b_2<NewsInfo> getNewsInfo();
}
