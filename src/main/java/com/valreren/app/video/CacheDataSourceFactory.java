/*
 * Supplies ExoPlayer data sources that read media through a disk cache in the app's cache folder
 * and fetch missing parts over HTTP. The constructor sets up the network side, and the first
 * createDataSource call opens the SimpleCache shared by every later source. releaseCache frees
 * that cache once no more sources from this factory are in use.
 */
package com.valreren.app.video;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

class CacheDataSourceFactory implements DataSource.Factory {
  private final Context context;
  private final DefaultDataSourceFactory upstreamFactory;
  private final long maxCacheSize;
  private final long maxFileSize;
  private SimpleCache simpleCache;

  CacheDataSourceFactory(Context context, long maxCacheSize, long maxFileSize) {
    super();
    this.context = context;
    this.maxCacheSize = maxCacheSize;
    this.maxFileSize = maxFileSize;
    String userAgent = Util.getUserAgent(context, "");
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
    // One bandwidth meter is given to both the wrapper and the HTTP factory, so network reads feed
    // the same estimate.
    upstreamFactory = new DefaultDataSourceFactory(this.context, bandwidthMeter,
      new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
  }

  /**
   * Releases the cache that the data sources share.
   */
  void releaseCache() {
    if (simpleCache != null) {
      simpleCache.release();
    }
  }

  @Override
  public DataSource createDataSource() {
    // The cache is built on the first call and shared by later ones, as only one SimpleCache may
    // use the folder at a time.
    if (simpleCache == null) {
      // Least recently used entries are evicted once the cache grows past maxCacheSize bytes.
      LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
      simpleCache = new SimpleCache(new File(context.getCacheDir(), "media"), evictor, new ExoDatabaseProvider(
        context));
    }
    // Cached spans are read from file, and misses come from the network and are written back in
    // chunks of at most maxFileSize bytes. The flags make a source wait while another writes the
    // same span, and go straight to the network after a cache error.
    return new CacheDataSource(simpleCache,
      upstreamFactory.createDataSource(), new FileDataSource(), new CacheDataSink(simpleCache, maxFileSize),
      CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
      null);
  }

}
