/*
 * Robolectric tests of signing up on the public cloud. The @Before method opens the sign-in screen
 * and clicks its registration link. It captures the for-result intent and builds the registration
 * screen from it. It then waits until the session cookie changes, which happens once regInit's
 * reply is in. One test walks both registration pages and sends the 200 result back to the sign-in
 * screen, which then signs in on its own. The other checks local field validation, a wrong SMS
 * code and the agreement screen.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torlazo.zalsatec.R;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.controller.activity.AuthActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.activity.RegisterAccountActivity;
import com.zalsatec.controller.activity.UserAgreementActivity;
import com.zalsatec.util.tools.Params;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Signing up on the public cloud, from the sign-in screen's link. */
public class RegisterTest extends AppTestBase {
    private AuthActivity auth;
    /**
     * The intent of the for-result request, kept so the registration result can later be delivered
     * to the sign-in screen against that same request.
     */
    private Intent toRegister;
    private RegisterAccountActivity reg;

    @Before
    public void openRegistration() throws Exception {
        StartTest.setPublicCloud();
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The cookie before registration starts, compared below to detect regInit's new session.
        String before = RequestParser.getCookieString();
        auth.findViewById(R.id.txt_sign).performClick();
        toRegister = shadowOf(auth).getNextStartedActivityForResult().intent;
        reg = Robolectric.buildActivity(RegisterAccountActivity.class, toRegister).setup().get();
        // regInit's session becomes the cookie once its reply (with the picture captcha) is in.
        waitFor(() -> !RequestParser.getCookieString().equals(before));
    }

    private void type(int id, String text) {
        ((EditText) reg.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) reg.findViewById(id)).getText().toString();
    }

    @Test
    public void registerThenSignInAutomatically() throws Exception {
        type(R.id.et_regist_email, "ann@mail.example");
        type(R.id.et_regist_mobile, "13812345678");
        reg.findViewById(R.id.tv_getCaptcha).performClick();
        // The fake server records the SMS code it sends for a mobile number. The test reads it
        // back and types it in.
        waitFor(() -> server.smsCode("13812345678") != null);
        waitFor(toast("The SMS code was sent"));
        type(R.id.et_input_captcha, server.smsCode("13812345678"));
        reg.findViewById(R.id.tv_regist_nextpage).performClick();
        // A correct code reveals the detail page, which shows the email as the user name.
        waitFor(() -> reg.findViewById(R.id.view_regist_detail).getVisibility() == View.VISIBLE);
        assertEquals("ann@mail.example", text(R.id.tv_login_username));
        type(R.id.et_password, "secret1");
        type(R.id.et_verify_password, "secret1");
        type(R.id.et_enterprise, "Ann Co");
        type(R.id.et_contact, "Ann");
        reg.findViewById(R.id.tv_begin_play).performClick();
        waitFor(() -> reg.isFinishing());
        // A finished registration ends the screen with result code 200.
        assertEquals(200, shadowOf(reg).getResultCode());

        // Earlier starts are cleared so the next started activity can only come from handling the
        // result.
        shadowOf(auth).clearNextStartedActivities();
        // The 200 result arrives with no data intent. The sign-in screen then signs in and starts
        // the main screen.
        shadowOf(auth).receiveResult(toRegister, 200, null);
        waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ann@mail.example", Params.getInstance().getDomain());
        // The signed-in id must equal what the server's addUser gives for the same email and
        // password.
        assertEquals("" + server.addUser("ann@mail.example", "secret1"), AppContext.userId);
    }

    @Test
    public void registrationChecksAndAgreement() throws Exception {
        // The screen's own checks come first, without a server call.
        type(R.id.et_regist_email, "ann");
        // An invalid email is reported without any request, using the screen's own error string.
        reg.findViewById(R.id.tv_getCaptcha).performClick();
        assertEquals(reg.getString(R.string.message_error_email), text(R.id.tv_regist_verifyerror));
        type(R.id.et_regist_email, "demo@mail.example");
        type(R.id.et_regist_mobile, "12345");
        reg.findViewById(R.id.tv_getCaptcha).performClick();
        assertEquals(reg.getString(R.string.message_error_mobile), text(R.id.tv_regist_verifyerror));
        // An invalid mobile number sends no SMS, so the server holds no code for it.
        assertNull(server.smsCode("12345"));
        // A wrong SMS code: the server's message is shown and the first page stays.
        type(R.id.et_regist_mobile, "13812345678");
        type(R.id.et_input_captcha, "000000");
        // A wrong code shows the server's message, and the detail page stays hidden.
        reg.findViewById(R.id.tv_regist_nextpage).performClick();
        waitFor(() -> "The SMS code is wrong".equals(text(R.id.tv_regist_verifyerror)));
        assertEquals(View.GONE, reg.findViewById(R.id.view_regist_detail).getVisibility());

        // The agreement link opens its own screen, and its back button finishes that screen.
        reg.findViewById(R.id.tv_box_agreement).performClick();
        UserAgreementActivity agreement = started(reg, UserAgreementActivity.class);
        agreement.findViewById(R.id.back).performClick();
        assertTrue(agreement.isFinishing());
    }
}
