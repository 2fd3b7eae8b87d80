/*
 * Checks that YzCommonHandler, built around a YzCommonEvent, sends each message to one of the
 * event's four callbacks according to its what code, using the CallBackData carried in obj, and
 * does so only when the main looper runs.
 */
package com.fenvotro.yznative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YzCommonHandlerTest {

    @Test
    public void eachMessageKindReachesItsEventOnTheMainLooper() {
        final List<String> seen = new ArrayList<String>();
        YzCommonEvent event = new YzCommonEvent() {
            public void OnNativeDownError(long id, int code) { seen.add("downError " + id + " " + code); }
            public void OnNativeDownCompleted(long id) { seen.add("downDone " + id); }
            public void OnNativeHttpRequestError(long id, int code, String text) { seen.add("httpError " + id + " " + code + " " + text); }
            public void OnNativeHttpRequestCompleted(long id, String body) { seen.add("httpDone " + id + " " + body); }
        };
        YzCommonHandler handler = new YzCommonHandler(event);
        handler.sendMessage(message(1, 7, 0, null, null));
        handler.sendMessage(message(2, 8, 5, null, null));
        handler.sendMessage(message(3, 9, 99994, null, "no such user"));
        handler.sendMessage(message(4, 10, 0, "{\"ok\":1}", null));
        // Nothing is delivered while the messages sit in the queue.
        assertEquals(0, seen.size());

        shadowOf(Looper.getMainLooper()).idle();

        // The codes map as follows: 1 to download completed, 2 to download error, 3 to request
        // error with its text, and 4 to request completed with its body, in the order they were
        // sent.
        assertEquals("downDone 7", seen.get(0));
        assertEquals("downError 8 5", seen.get(1));
        assertEquals("httpError 9 99994 no such user", seen.get(2));
        assertEquals("httpDone 10 {\"ok\":1}", seen.get(3));
    }

    private static Message message(int what, long id, int code, String result, String error) {
        // CallBackData is an inner class, so it needs an enclosing YzCommonCallBack instance.
        YzCommonCallBack.CallBackData d = new YzCommonCallBack().new CallBackData();
        d.taskId = id;
        d.errorCode = code;
        d.result = result;
        d.errorStr = error;
        Message m = Message.obtain();
        m.what = what;
        m.obj = d;
        return m;
    }
}
