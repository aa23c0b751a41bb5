package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.ui.activity.ForgetPswActivity;
import com.allaria.mpos.ui.activity.ModifyPswActivity;
import com.allaria.mpos.ui.activity.RegisterActivity;
import com.allaria.mpos.business.BusinessInputPersonInfo;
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

    private static <T extends Activity> T follow(Activity from, Class<T> target) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(target, intent).setup().get();
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        final String phone = "13800000001";
        final RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.account, phone);
        screen.findViewById(R.id.btn_code).performClick();
        waitFor(() -> "验证码发送成功".equals(((TextView) screen.findViewById(R.id.tip)).getText().toString()));
        type(screen, R.id.smsCode, "000000".equals(standIn.store.smsCodes.get(phone)) ? "111111" : "000000");
        type(screen, R.id.loginPwd, "pass123abc");
        type(screen, R.id.surePwd, "pass123abc");
        screen.findViewById(R.id.confirm).performClick();
        waitFor(() -> "验证码错误".equals(((TextView) screen.findViewById(R.id.tip)).getText().toString()));
        type(screen, R.id.smsCode, standIn.store.smsCodes.get(phone));
        screen.findViewById(R.id.confirm).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(phone, follow(screen, BusinessInputPersonInfo.class).getIntent().getStringExtra("REG"));
        assertEquals(DigestUtils.md5Hex("pass123abc"), standIn.store.accounts.get(phone).passwordMd5);
    }

    @Test
    public void resetPasswordWithSmsCode() throws Exception {
        final String phone = "13800000004";
        account(phone, "old123abc");
        final ForgetPswActivity screen = Robolectric.buildActivity(ForgetPswActivity.class).setup().get();
        type(screen, R.id.account, phone);
        screen.findViewById(R.id.btn_code).performClick();
        waitFor(() -> "验证码发送成功".equals(((TextView) screen.findViewById(R.id.tip)).getText().toString()));
        type(screen, R.id.smsCode, standIn.store.smsCodes.get(phone));
        type(screen, R.id.loginPwd, "new123abc");
        type(screen, R.id.surePwd, "new123abc");
        screen.findViewById(R.id.confirm).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        FindPswDialog dialog = follow(screen, FindPswDialog.class);
        assertEquals("重置密码成功", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(DigestUtils.md5Hex("new123abc"), standIn.store.accounts.get(phone).passwordMd5);
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        String phone = "13800000005";
        account(phone, "old123abc").token = "t5";
        AuthInfo auth = AuthInfo.getCurrentAuthInfo();
        auth.setTOKEN_ID("t5");
        AuthInfo.updateCurrentAuthInfo(auth);
        ModifyPswActivity screen = Robolectric.buildActivity(ModifyPswActivity.class).setup().get();
        type(screen, R.id.original_psw, "wrong1abc");
        type(screen, R.id.new_psw, "new123abc");
        type(screen, R.id.new_psw_again, "new123abc");
        screen.findViewById(R.id.action_bar_confirm).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.original_psw, "old123abc");
        screen.findViewById(R.id.action_bar_confirm).performClick();
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(DigestUtils.md5Hex("new123abc"), standIn.store.accounts.get(phone).passwordMd5);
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
