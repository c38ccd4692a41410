package com.belnetia.teamin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rxaa.df.Json;
import rxaa.df.df;

/** What the login screen and the home screen rest on while team chat is switched off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CfgTest {

    @Before
    public void setUp() {
        df.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theSignedInUserIsKeptInItsFile() throws Exception {
        cfg.getUserDat().setPart("1001");
        cfg.getUserDat().setCcn("77");
        cfg.getUserDat().setPsw("secret");
        cfg.saveUser();

        File f = new File(df.getInnerFileDir(), "teamin_user.dat");
        assertTrue(f.exists());
        UserInfo back = Json.jsonToObj(new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8"), new UserInfo());
        assertEquals("secret", back.getPsw());
        assertEquals("100177", back.getUid());
    }

    @Test
    public void teamChatStaysOff() {
        assertFalse(TeaminHttp.getEnable());
        // the home screen's schedule entry keeps its name, no push service is started
        assertEquals("日程", cfg.getTaskTitle());
        cfg.screenOnCheck(RuntimeEnvironment.getApplication());
        cfg.loadStart();
        cfg.loadStop();
    }
}
