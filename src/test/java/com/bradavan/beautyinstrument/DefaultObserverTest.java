/*
 * Feeds six failures, one at a time, to a DefaultObserver whose success and subscribe hooks do
 * nothing and whose onHttpFail records what it gets. After each onError the latest toast must
 * equal the string at the same index in toasts, so the two lists must stay in step: a 500
 * HttpException gives bad_network, a refused connection and an unknown host share connect_error, a
 * timeout gives connect_timeout, a Gson parse failure parse_error, and anything else
 * unknown_error. Last, every throwable must have reached onHttpFail.
 */
package com.bradavan.beautyinstrument;

import com.bradavan.beautyinstrument.repository.DefaultObserver;
import com.bradavan.lib_common.R;
import com.google.gson.JsonParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;

/** A failed request shows one toast that names the kind of failure, then reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class DefaultObserverTest {

    @Test
    public void eachKindOfErrorShowsItsToastAndIsHandedOn() {
        final List<Throwable> handedOn = new ArrayList<>();
        DefaultObserver<Object> observer = new DefaultObserver<Object>() {
            @Override public void onHttpSuccess(Object bean) { }
            @Override public void onHttpFail(Throwable throwable) { handedOn.add(throwable); }
            @Override public void subscribe(Disposable d) { }
        };
        List<Throwable> errors = Arrays.asList(
                new HttpException(Response.error(500, ResponseBody.create(null, ""))),
                new ConnectException(),
                new UnknownHostException(),
                new SocketTimeoutException(),
                new JsonParseException("bad"),
                new IllegalStateException());
        // Index i here is the toast for errors.get(i); adding an error without its string here
        // makes the loop read past the array's end.
        int[] toasts = {R.string.bad_network, R.string.connect_error, R.string.connect_error,
                R.string.connect_timeout, R.string.parse_error, R.string.unknown_error};

        for (int i = 0; i < errors.size(); i++) {
            observer.onError(errors.get(i));
            assertEquals(RuntimeEnvironment.getApplication().getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // List equality checks order and count too, so a failure handed on twice or not at all
        // fails here.
        assertEquals(errors, handedOn);
    }
}
