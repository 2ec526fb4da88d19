package com.valreren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valreren.app.AppTest;
import com.valreren.app.application.ValrerenContext;

import org.junit.Test;

public class OpenAppTest extends AppTest {

    @Test
    public void codeEntryInstallsTheAppAndOpensItsEvent() throws Exception {
        Activity home = installDemoApp();

        assertTrue(home.getClass().getName(), home instanceof HomeActivity);
        ValrerenContext context = ValrerenContext.getInstance();
        assertTrue(context.getAppPref().config.installed);
        assertEquals(Integer.valueOf(43), context.getAppPref().config.databaseVersion);
        assertEquals("ev-2026", context.getCurrentAppEvent().id);
    }
}
