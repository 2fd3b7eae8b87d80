/*
 * Robolectric tests for account flows: failed logins, full registration, the settings screen,
 * profile editing and binding a game account. Registration runs as a result-based exchange. The
 * login screen starts RegisterActivity for a result, the test drives every step on it, answering
 * the image pick and the date and sex dialogs by hand. It then hands the result back so login
 * moves on to the main screen. Tests check the UI through toasts and view text, and check state
 * both on the server, via HTTP GET or server.store, and in the app's local user database helper.
 */
package com.fenvotro.yuezan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;

import com.rendafen.yuezan.R;




import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testing.AppTest;
import testing.Harness;

/** Logging in, registering, the settings, editing one's profile and binding a game account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {


    @Test
    public void anEmptyFieldOrAWrongPasswordFailsTheLogin() throws Exception {
        LoldkLoginActivity login = Harness.launch(LoldkLoginActivity.class, new Intent());
        Harness.type(login, R.id.edittext_login_username, "13800000001");
        Harness.click(login, R.id.button_login_login);
        // With only the username filled, the empty-field check fails before any request, so the
        // toast is read at once. The wrong password needs a server reply, so that toast is polled.
        assertEquals("用户名密码不为空！", Harness.toast());
        Harness.type(login, R.id.edittext_login_password, "wrong");
        Harness.click(login, R.id.button_login_login);
        assertTrue(Harness.waitFor(() -> "登陆失败！".equals(Harness.toast()), 5000));
        // A failed login must leave the local user record incomplete.
        assertFalse(Harness.app().getUserDbHelper().isUserInfoComplete());
    }

    @Test
    public void aNewUserRegistersWithAvatarProfileAndPhoneAndReachesTheMainScreen() throws Exception {
        // Granted before the login screen starts, so the registration screen already holds the
        // storage permission when the avatar step runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoldkLoginActivity login = Harness.launch(LoldkLoginActivity.class, new Intent());
        Harness.click(login, R.id.button_login_register);
        // Registration is started for a result. The Intent is kept so the result can be fed back
        // to the login screen at the end.
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity register = (RegisterActivity) Harness.launch(RegisterActivity.class, open);

        // Pressing next without an avatar is refused first, before any other field is checked.
        Harness.click(register, R.id.login_button_next);
        assertEquals("请选择头像", Harness.toast());

        Harness.click(register, R.id.user_image);
        // The avatar button sends an ACTION_PICK. The test answers it with a file Uri of a
        // generated 300×300 photo, then confirms the crop and waits for the upload toast.
        Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        java.io.File avatar = Harness.photo("avatar.jpg", 300, 300);
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(avatar)));
        Harness.crop(register, "确认头像");
        assertTrue(Harness.waitFor(() -> "上传头像成功".equals(Harness.toast()), 5000));

        // Sex defaults to female. The dialog's list is the first child of its content view, and
        // item 0 sets male.
        assertEquals("女", Harness.text(register, R.id.edittext_login_sex));
        Harness.click(register, R.id.edittext_login_sex);
        AdapterView<?> sexes = (AdapterView<?>) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        sexes.performItemClick(null, 0, 0);
        assertEquals("男", Harness.text(register, R.id.edittext_login_sex));
        Harness.click(register, R.id.edittext_login_userbirthday);
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March. 1998, 2, 5 therefore shows as
        // "1998-03-05".
        birthday.updateDate(1998, 2, 5);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date listener's posted work run before the field is read.
        Harness.idle(100);
        assertEquals("1998-03-05", Harness.text(register, R.id.edittext_login_userbirthday));
        Harness.type(register, R.id.edittext_un_view, "新来的");
        Harness.click(register, R.id.login_button_next);
        // Next moves to the SMS step. The title bar's next button must not skip past it while no
        // code has been checked.
        assertEquals("短信验证", Harness.text(register, R.id.login_title_text));
        Harness.click(register, R.id.login_title_next);
        assertEquals("短信验证", Harness.text(register, R.id.login_title_text));

        // A seven-digit number fails the local phone check without a request.
        Harness.type(register, R.id.edittext_login_phonenum, "1390000");
        Harness.click(register, R.id.login_get_checknum);
        assertEquals("请输入正确的手机号码", Harness.toast());
        Harness.type(register, R.id.edittext_login_phonenum, "13900000009");
        Harness.click(register, R.id.login_get_checknum);
        assertTrue(Harness.waitFor(() -> "验证码发送成功".equals(Harness.toast()), 5000));
        // The code typed is the one the test server issued for that number, read from its store.
        Harness.type(register, R.id.edittext_login_yanzheng, server.store.smsCode("13900000009"));
        Harness.click(register, R.id.login_register);
        // A successful registration finishes the screen.
        assertTrue(Harness.waitFor(register::isFinishing, 5000));

        long id = server.store.userId("13900000009");
        JSONObject profile = new JSONObject(Harness.get("http://api.app.example/profile/info/" + id)).getJSONObject("base");
        assertEquals("新来的", profile.getString("name"));
        // The server stores male as "M".
        assertEquals("M", profile.getString("sex"));
        assertEquals("1998-03-05", profile.getString("birthday"));
        assertTrue(profile.getString("head_img").startsWith("http://yzres.media.example/userimage/register/"));
        // The local IM id is the fixed prefix plus the new user id, so user id 5 would give xdd_5.
        assertEquals("xdd_" + id, Harness.app().getUserDbHelper().userImId);

        // The register screen's own result code and Intent are passed back under the original
        // request. The login screen then moves on to the main screen, and the local record counts
        // as complete.
        shadowOf(login).receiveResult(open, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        LoldkMainActivity main = (LoldkMainActivity) Harness.follow(login);
        assertTrue(Harness.app().getUserDbHelper().isUserInfoComplete());
        ((android.widget.CompoundButton) main.findViewById(R.id.radio_button2)).setChecked(true);
        assertTrue(Harness.waitFor(() -> Harness.listShowing(main.getWindow().getDecorView(), "系统消息") != null, 5000));
    }

    @Test
    public void theSettingsClearTheCacheOpenTheAboutPageAndShowTheUser() throws Exception {
        Harness.logIn("13800000002", "pass2");
        // A file placed under the cache's netfile folder must be gone after the clear-cache button
        // runs.
        java.io.File cached = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "netfile/old.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        AppSettingActivity settings = Harness.launch(AppSettingActivity.class, new Intent());
        assertEquals("小红", Harness.text(settings, R.id.setting_user_name));
        Harness.click(settings, R.id.setting_user_clear);
        assertEquals("缓存清理成功", Harness.toast());
        assertFalse(cached.exists());
        Harness.click(settings, R.id.about);
        Intent about = shadowOf(settings).getNextStartedActivity();
        // The about button opens a web page whose address travels as "weburl" inside the "bundle"
        // extra.
        assertEquals("http://www.about-page.example/about.html", about.getBundleExtra("bundle").getString("weburl"));
    }

    @Test
    public void anEditedProfileIsCheckedSavedOnTheServerAndKept() throws Exception {
        Harness.logIn("13800000002", "pass2");
        UserBaseSettingActivity edit = Harness.launch(UserBaseSettingActivity.class, new Intent());
        assertEquals("小红", Harness.text(edit, R.id.edittext_setting_username));
        // A single Latin letter breaks the nickname rule quoted in the toast, so nothing is sent.
        Harness.type(edit, R.id.edittext_setting_username, "a");
        Harness.click(edit, R.id.base_setting_sure);
        assertEquals("请输入正确的用户昵称,中文不少于1个字符,英文不少于2个字符", Harness.toast());

        Harness.type(edit, R.id.edittext_setting_username, "红红");
        Harness.type(edit, R.id.edittext_basesetting_sign, "今天也要上分");
        Harness.click(edit, R.id.base_setting_sure);
        assertTrue(Harness.waitFor(() -> "个人资料修改成功".equals(Harness.toast()), 5000));
        // A valid edit must reach the server (name and signature), update the locally cached user
        // name, and close the screen.
        JSONObject base = new JSONObject(Harness.get("http://api.app.example/profile/info/2")).getJSONObject("base");
        assertEquals("红红", base.getString("name"));
        assertEquals("今天也要上分", base.getString("sig"));
        assertEquals("红红", Harness.app().getUserDbHelper().userName);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aGameAccountIsBoundToTheChosenZone() throws Exception {
        Harness.logIn("13800000003", "pass3");
        GameInfoActivity bind = Harness.launch(GameInfoActivity.class, new Intent());
        // Waits for the API catalog to load, which happens asynchronously, so the zone dialog is
        // opened only once the catalog is ready.
        assertTrue(Harness.waitFor(() -> Harness.app().getApiCatalog().loaded, 5000));
        Harness.click(bind, R.id.button_openlistdialog);
        Dialog zones = ShadowDialog.getLatestDialog();
        AdapterView<?> list = (AdapterView<?>) ((android.view.ViewGroup) zones.findViewById(android.R.id.content)).getChildAt(0);
        // Picking list position 2 shows that zone's name. The bound account is later stored with
        // zone id "3", so position and id differ.
        list.performItemClick(null, 2, 2);
        assertEquals("祖安", Harness.text(bind, R.id.text_selectunit));

        Harness.click(bind, R.id.button_confirm);
        // An empty game id is refused locally. An unknown game id is refused by the server, so
        // that toast is polled.
        assertEquals("请输入召唤师信息", Harness.toast());
        Harness.type(bind, R.id.edittext_gameid, "无名之辈");
        Harness.click(bind, R.id.button_confirm);
        assertTrue(Harness.waitFor(() -> "绑定失败，请检查召唤师ID和大区是否正确".equals(Harness.toast()), 5000));

        Harness.type(bind, R.id.edittext_gameid, "寒冰射手");
        Harness.click(bind, R.id.button_confirm);
        // A valid game id finishes the screen with RESULT_OK, stores the role and zone on the
        // profile, and makes a game card available for user 3.
        assertTrue(Harness.waitFor(bind::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        JSONObject base = new JSONObject(Harness.get("http://api.app.example/profile/info/3")).getJSONObject("base");
        assertEquals("寒冰射手", base.getString("game_role"));
        assertEquals("3", base.getString("game_zone_id"));
        assertNotNull(Harness.get("http://api.app.example/profile/gameCard/3"));
    }
}
