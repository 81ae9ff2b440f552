package com.torvofen.app.http;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.torvofen.app.R;
import com.torvofen.app.bean.BaseModle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.UnknownHostException;

@RunWith(RobolectricTestRunner.class)
public class ApiSubscriberTest {

    /** Records which outcome each reply reaches, through the names of all three callback sets. */
    static class Recorder extends ApiSubscriber<BaseModle<String>> {
        String outcome = "none";

        Recorder(boolean showEmptyToast) {
            super(RuntimeEnvironment.getApplication(), showEmptyToast);
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void handleSuccess(BaseModle<String> t) {
            outcome = "success " + t.getResInfo();
        }

        @Override
        public void onWrongState(BaseModle<String> t) {
            outcome = "state " + t.getStateInfo();
        }

        @Override
        public void onNoResInfo(BaseModle<String> t) {
            outcome = "empty";
        }

        @Override
        public void onFailed(Throwable e, BaseModle<String> t) {
            outcome = "failed " + e.getMessage();
        }

        @Override
        public void onNoNet() {
            outcome = "no net";
        }
    }

    @SuppressWarnings("unchecked")
    private static String reply(String json) {
        Recorder recorder = new Recorder(false);
        recorder.onNext(new Gson().fromJson(json, BaseModle.class));
        return recorder.outcome;
    }

    private static String fail(Throwable e) {
        Recorder recorder = new Recorder(false);
        recorder.onError(e);
        return recorder.outcome;
    }

    @Test
    public void eachReplyReachesItsOutcome() {
        assertEquals("success ok", reply("{\"state\":200,\"resInfo\":\"ok\"}"));
        assertEquals("state 密码错误", reply("{\"state\":401,\"stateInfo\":\"密码错误\",\"resInfo\":\"x\"}"));
        assertEquals("empty", reply("{\"state\":200,\"stateInfo\":\"\"}"));
        assertEquals("failed timeout", fail(new IOException("timeout")));
        assertEquals("no net", fail(new UnknownHostException("Unable to resolve host: No address associated with hostname")));
        assertEquals("none", fail(new IOException("Canceled")));

        Recorder nothing = new Recorder(true);
        nothing.onNext(null);
        assertEquals("none", nothing.outcome);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
