/*
 * Checks UiUtils.formatBytes: plain bytes below 1024, one decimal with binary prefixes above that,
 * a value just under a unit shown as the next unit rather than as 1024, and negative values down
 * to Long.MIN_VALUE.
 */
package com.valreren.app.helpers;

import static org.junit.Assert.assertEquals;

import com.valreren.app.AppTest;

import org.junit.Test;

public class UiUtilsTest extends AppTest {

    @Test
    public void formatBytesUsesBinaryPrefixesAndNeverShows1024() {
        assertEquals("1023 B", UiUtils.formatBytes(1023));
        assertEquals("1.5 KiB", UiUtils.formatBytes(1536));
        // 1048575 is one byte short of a mebibyte, yet it rounds up to 1.0 MiB rather than showing
        // 1024.0 KiB.
        assertEquals("1.0 MiB", UiUtils.formatBytes(1048575));
        assertEquals("-1.5 KiB", UiUtils.formatBytes(-1536));
        assertEquals("-8.0 EiB", UiUtils.formatBytes(Long.MIN_VALUE));
    }
}
