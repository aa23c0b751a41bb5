package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.allaria.mpos.business.BusinessInputPersonInfo;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.ui.activity.ChangePass;
import com.allaria.mpos.ui.activity.ForgetPswActivity;
import com.allaria.mpos.ui.activity.LoginActivity;
import com.allaria.mpos.ui.activity.MainHomeFace;
import com.allaria.mpos.ui.activity.ModifyPswActivity;
import com.allaria.mpos.ui.activity.RegisterActivity;
import com.allaria.mpos.ui.dialog.FindPswDialog;
import com.cybelor.standin.Store;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppTest {
    private Store.Account account(String phone, String password) {
        Store.Account account = new Store.Account();
        account.phone = phone;
        account.passwordMd5 = DigestUtils.md5Hex(password);
        standIn.store.accounts.put(phone, account);
        return account;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tip)).getText().toString();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> target) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(target, intent).setup().get();
    }

    /** Logs in on a new login screen; returns it once the answer has arrived (a screen started or a toast shown). */
    private static LoginActivity login(String phone, String password) throws Exception {
        ShadowToast.reset();
        final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.login_user_name, phone);
        type(screen, R.id.login_psw, password);
        screen.findViewById(R.id.login_submit).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    private static void sendSmsCode(final Activity screen, String phone) throws Exception {
        type(screen, R.id.account, phone);
        screen.findViewById(R.id.btn_code).performClick();
        waitFor(() -> "验证码发送成功".equals(tip(screen)));
    }

    @Test
    public void registerThenLogin() throws Exception {
        final String phone = "13800000001";
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.btn_register).performClick();
        final RegisterActivity screen = follow(start, RegisterActivity.class);
        sendSmsCode(screen, phone);
        type(screen, R.id.smsCode, "000000".equals(standIn.store.smsCodes.get(phone)) ? "111111" : "000000");
        type(screen, R.id.loginPwd, "pass123abc");
        type(screen, R.id.surePwd, "pass123abc");
        screen.findViewById(R.id.confirm).performClick();
        waitFor(() -> "验证码错误".equals(tip(screen)));
        type(screen, R.id.smsCode, standIn.store.smsCodes.get(phone));
        screen.findViewById(R.id.confirm).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(phone, follow(screen, BusinessInputPersonInfo.class).getIntent().getStringExtra("REG"));

        LoginActivity login = login(phone, "pass123abc");
        assertEquals(MainHomeFace.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(standIn.store.accounts.get(phone).token, AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        assertEquals(phone, AuthInfo.getCurrentAuthInfo().getPHONENUM());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        account("13800000002", "right123abc");
        LoginActivity screen = login("13800000002", "wrong123abc");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void emptyPhoneIsRefusedByTheScreen() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.login_psw, "pass123abc");
        screen.findViewById(R.id.login_submit).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void resetPasswordThenLogin() throws Exception {
        final String phone = "13800000004";
        account(phone, "old123abc");
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.login_forget_psw).performClick();
        final ForgetPswActivity screen = follow(start, ForgetPswActivity.class);
        sendSmsCode(screen, phone);
        type(screen, R.id.smsCode, standIn.store.smsCodes.get(phone));
        type(screen, R.id.loginPwd, "new123abc");
        type(screen, R.id.surePwd, "new123abc");
        screen.findViewById(R.id.confirm).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        FindPswDialog dialog = follow(screen, FindPswDialog.class);
        assertEquals("重置密码成功", ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        LoginActivity login = login(phone, "new123abc");
        assertEquals(MainHomeFace.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLoginWithLastSixDigitsChangesThePassword() throws Exception {
        String phone = "13800000006";
        account(phone, "000006");
        LoginActivity login = login(phone, "000006");
        ChangePass prompt = follow(login, ChangePass.class);
        prompt.findViewById(R.id.confirm).performClick();
        ModifyPswActivity screen = follow(prompt, ModifyPswActivity.class);
        type(screen, R.id.original_psw, "111116");
        type(screen, R.id.new_psw, "new123abc");
        type(screen, R.id.new_psw_again, "new123abc");
        screen.findViewById(R.id.action_bar_confirm).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.original_psw, "000006");
        screen.findViewById(R.id.action_bar_confirm).performClick();
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));

        login = login(phone, "new123abc");
        assertEquals(MainHomeFace.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login(phone, "000006");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordAfterTheTokenTimedOut() throws Exception {
        AuthInfo auth = AuthInfo.getCurrentAuthInfo();
        auth.setTOKEN_ID("expired");
        AuthInfo.updateCurrentAuthInfo(auth);
        ModifyPswActivity screen = Robolectric.buildActivity(ModifyPswActivity.class).setup().get();
        type(screen, R.id.original_psw, "old123abc");
        type(screen, R.id.new_psw, "new123abc");
        type(screen, R.id.new_psw_again, "new123abc");
        screen.findViewById(R.id.action_bar_confirm).performClick();
        waitFor(() -> "登录超时，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
