package com.lorvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvolia.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        UserSession.logout(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void logsInWithAnEmailCodeAndOut() throws Exception {
        Screens.login(backend, "a@example.com");
        assertTrue(UserSession.isLoggedIn());
        assertEquals("a@example.com", UserSession.getUserInfo().email);
        UserSession.logout(RuntimeEnvironment.getApplication());
        assertFalse(UserSession.isLoggedIn());
    }
}
