package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalsatec.controller.activity.MainActivity;

import org.junit.Test;

public class SignInTest extends AppTestBase {
    @Test
    public void signInOpensMainScreen() throws Exception {
        MainActivity main = signIn("demo", "demo");
        assertNotNull(main);
        assertEquals("2", AppContext.userId);
    }
}
