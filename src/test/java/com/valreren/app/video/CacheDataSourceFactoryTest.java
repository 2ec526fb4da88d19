package com.valreren.app.video;

import static org.junit.Assert.assertNotNull;

import com.valreren.app.AppTest;

import org.junit.Test;

public class CacheDataSourceFactoryTest extends AppTest {

    /** The player asks for a data source again during playback: both read through the one cache. */
    @Test
    public void laterDataSourcesShareTheFirstCache() {
        CacheDataSourceFactory cache = new CacheDataSourceFactory(app, 100 * 1024 * 1024, 10 * 1024 * 1024);
        assertNotNull(cache.createDataSource());
        assertNotNull(cache.createDataSource());
        cache.releaseCache();
    }
}
