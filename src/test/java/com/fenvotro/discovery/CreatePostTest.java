/*
 * Robolectric tests that walk a post from its picture source to the server: the album picker with
 * its crop step, the camera screen, and the create screen with its text, topic and place. Each
 * step launches the next activity from the intent the previous screen started for a result. That
 * activity's result is then handed back with receiveResult, because Robolectric does not move
 * between activities by itself. The assertions then read the test server to check where the post
 * landed and how the asking screen reacted.
 */
package com.fenvotro.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.fenvotro.yuezan.LoldkMainActivity;
import com.rendafen.yuezan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import me.iwf.photopicker.PhotoPickerActivity;
import com.desmond.squarecamera.CameraActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;
import testing.Harness;

/** A photo post made from the album or the camera, with its cover, topic and place. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest extends AppTest {


    @Before
    public void prepare() throws Exception {
        // Granting storage, camera and coarse-location permissions up front keeps the flows from
        // stopping at permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A fixed coordinate pair is set as a system property; forgetTheLocation clears it after
        // each test, because system properties outlive a single test in the same process.
        System.setProperty("baidu.location", "39.9163,116.4100");
    }

    @After
    public void forgetTheLocation() {
        System.clearProperty("baidu.location");
    }

    /** Writes and sends the post on the create screen that the screen asked for; the screen gets the answer. */
    private FeedsCreateActivity compose(Activity main, String text) throws Exception {
        // Reads the intent the asking screen started for a result, so compose must directly follow
        // the step that opened the create screen.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        FeedsCreateActivity create = Harness.launch(FeedsCreateActivity.class, request);
        // Waiting for the place line to fill means the place lookup has finished before the text
        // is typed and sent.
        assertTrue(Harness.waitFor(() -> Harness.text(create, R.id.locationInfo).length() > 0, 5000));
        Harness.type(create, R.id.createfeeds_edittext, text);
        Harness.click(create, R.id.createfeeds_surebutton);
        // The create screen finishing itself, together with the success toast, shows that the send
        // went through.
        assertTrue(Harness.waitFor(create::isFinishing, 8000));
        assertEquals("发布成功", Harness.toast());
        // Handing the result back is what lets the asking screen react, for example by opening the
        // events screen or refreshing its list.
        shadowOf(main).receiveResult(request, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        return create;
    }

    /** Picks the album photo of the given name in the photo picker that the screen opened, and crops it. */
    private static void pickAndCrop(Activity asker, String name) throws Exception {
        // Makes a 400 by 300 picture file under the given name so the picker has it to list.
        File picture = Harness.photo(name, 400, 300);
        Intent pick = shadowOf(asker).getNextStartedActivityForResult().intent;
        // The picker must have been asked for exactly one photo.
        assertEquals(1, pick.getIntExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, 0));
        PhotoPickerActivity picker = Harness.launch(PhotoPickerActivity.class, pick);
        AdapterView<?> photos = Harness.listShowing(picker.getWindow().getDecorView(), name);
        // Clicks the row whose shown text matches the picture's path, then confirms the choice
        // with the finish button.
        photos.performItemClick(null, Harness.rowShowing(photos, picture.getPath()), 0);
        Harness.findByText(picker.getWindow().getDecorView(), "完成").performClick();
        // The picker's result goes back to the asker, which opens the crop step that Harness.crop
        // then drives through its three labelled buttons.
        shadowOf(asker).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Harness.crop(asker, "裁剪", "确定", "保存");
    }

    @Test
    public void anAlbumPhotoWithACroppedCoverBecomesAPostUnderItsTopic() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        Harness.click(main, R.id.create_feeds);
        Harness.click(main, R.id.main_createfromphoto);
        pickAndCrop(main, "album1.jpg");
        // The text opens with a topic in hash marks, which decides the topic the post is filed
        // under.
        compose(main, "#五杀时刻#我的第一条");

        // After the result, the main screen opens the events page for the user's own posts, marked
        // by isSelf.
        Intent events = shadowOf(main).getNextStartedActivity();
        assertEquals(UserEventsActivity.class.getName(), events.getComponent().getClassName());
        assertTrue(events.getBooleanExtra("isSelf", false));
        JSONObject post = FeedsTest.feed("我的第一条");
        assertEquals("北京市", post.getString("post_city"));
        assertTrue(post.getString("image").startsWith("http://yzres.media.example/userimage/1/"));
        // The cover address must end with an at sign, four numbers joined by hyphens and the
        // letter a; for example, @0-0-300-300a would match.
        assertTrue(post.getString("cover").matches(".*@\\d+-\\d+-\\d+-\\d+a"));
        // The topic feed read here holds the new post, which shows it was filed under the topic
        // named in its text.
        assertTrue(Harness.get("http://api.app.example/topic/feeds/1/0/20").contains("我的第一条"));
    }

    @Test
    public void aPostMadeOnATopicsPageShowsInItsListWithItsAuthorAndTime() throws Exception {
        Harness.logIn("13800000001", "pass1");
        ThemeDetailActivity page = Harness.launch(ThemeDetailActivity.class, new Intent().putExtra("topic_id", 1));
        AdapterView<?>[] list = new AdapterView<?>[1];
        // The list is kept once a known post shows in it, so the same list can be checked after
        // the new post is sent.
        assertTrue(Harness.waitFor(() -> (list[0] = Harness.listShowing(page.getWindow().getDecorView(), "终于拿到了")) != null, 5000));
        Harness.click(page, R.id.themedetail_createfeeds);
        Harness.click(page, R.id.themedetail_createfromphoto);
        pickAndCrop(page, "topic1.jpg");
        compose(page, "新的一条");

        // The row is built again from the adapter, so it reflects what the list now holds: the
        // author and the time label.
        String row = Harness.texts(list[0].getAdapter().getView(Harness.rowShowing(list[0], "新的一条"), null, list[0]));
        assertTrue(row, row.contains("小明"));
        assertTrue(row, row.contains("刚刚"));
    }

    @Test
    public void aCameraPhotoBecomesAPost() throws Exception {
        // the device has a back camera
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        Harness.click(main, R.id.create_feeds);
        Harness.click(main, R.id.main_createfromcamera);
        // The camera choice must ask for CameraActivity for a result.
        Intent shoot = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), shoot.getComponent().getClassName());
        CameraActivity camera = Harness.launch(CameraActivity.class, shoot);
        Harness.click(camera, R.id.capture_image_button);
        // the device's camera hands over its JPEG
        byte[] jpeg = Files.readAllBytes(Harness.photo("shot.jpg", 320, 240).toPath());
        // onPictureTaken is called directly with the JPEG bytes, in the way the camera callback
        // would deliver them.
        camera.onPictureTaken(jpeg, null);
        // A short idle lets the picture be shown before its save button is looked for.
        Harness.idle(300);
        Harness.findByText(camera.getWindow().getDecorView(), "保存").performClick();
        // Saving finishes the camera screen at once, and its result is passed to the main screen
        // in the same way as the picker's.
        assertTrue(camera.isFinishing());
        shadowOf(main).receiveResult(shoot, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        compose(main, "#开黑组队#刚拍的");
        assertTrue(Harness.get("http://api.app.example/topic/feeds/3/0/20").contains("刚拍的"));
    }

    /** The create screen opened on a new photo of the given name under the given topic name, as a topic page opens it. */
    private static FeedsCreateActivity createScreen(String photo, String topic) throws Exception {
        android.os.Bundle bundle = new android.os.Bundle();
        // The photo path goes under the key imgge and the topic under themename, inside the bundle
        // the intent carries.
        bundle.putString("imgge", Harness.photo(photo, 200, 200).getPath());
        bundle.putString("themename", topic);
        return Harness.launch(FeedsCreateActivity.class, new Intent().putExtra("bundle", bundle));
    }

    @Test
    public void thePlaceIsPickedFromNearbyPlacesOrHidden() throws Exception {
        Harness.logIn("13800000001", "pass1");
        FeedsCreateActivity create = createScreen("place.jpg", "开黑组队");
        // The topic name opens the text in hash marks before anything is typed.
        assertEquals("#开黑组队#", Harness.text(create, R.id.createfeeds_edittext));
        assertTrue(Harness.waitFor(() -> Harness.text(create, R.id.locationInfo).length() > 0, 5000));

        Harness.click(create, R.id.locationInfo);
        // Tapping the place line asks for a NearbyLocationActivity result.
        Intent ask = shadowOf(create).getNextStartedActivityForResult().intent;
        NearbyLocationActivity places = Harness.launch(NearbyLocationActivity.class, ask);
        AdapterView<?>[] list = new AdapterView<?>[1];
        assertTrue(Harness.waitFor(() -> (list[0] = Harness.listShowing(places.getWindow().getDecorView(), "王府井百货")) != null, 5000));
        // Besides the nearby places, the list offers an entry that hides the place.
        assertTrue(Harness.texts(list[0]).contains("不显示"));
        list[0].performItemClick(null, Harness.rowShowing(list[0], "王府井百货"), 0);
        // Picking a row finishes the place screen at once; its result then replaces the text of
        // the place line.
        assertTrue(places.isFinishing());
        shadowOf(create).receiveResult(ask, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("王府井百货", Harness.text(create, R.id.locationInfo));
    }

    @Test
    public void aHashTypedInThePostOpensTheTopicPickerWhoseChoiceIsWrittenIn() throws Exception {
        Harness.logIn("13800000001", "pass1");
        // The topic is the text null, and the final text below carries no prefix for it.
        FeedsCreateActivity create = createScreen("topic.jpg", "null");
        ((android.widget.EditText) create.findViewById(R.id.createfeeds_edittext)).append("今天#");
        Intent ask = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(SearchTopicActivity.class.getName(), ask.getComponent().getClassName());
        // The chosen topic comes back under topic and is written at the front as #topic#, with the
        // typed hash removed: "今天#" becomes "#五杀时刻#今天".
        shadowOf(create).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("topic", "五杀时刻"));
        assertEquals("#五杀时刻#今天", Harness.text(create, R.id.createfeeds_edittext));
    }
}
