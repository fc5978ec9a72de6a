/*
 * Brings up the stubbed cloud server, points the SDK's URLs and broker address at it, and turns
 * the SDK's asynchronous callbacks into blocking assertions. init must run before any other call.
 * await drives Robolectric's main looper and the services in ServiceRunner so that callbacks
 * posted there can fire. Result and Bound record what arrives from SDK threads so the test thread
 * can poll for it. newUser chains the code request and the registration, which leaves that user
 * logged in.
 */
package com.bradavan.dtcloud;

import android.os.Looper;

import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.RegisterResult;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.Callable;

import stubs.host.ServiceRunner;
import stubs.server.CloudBroker;
import stubs.server.DtCloudApi;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the cloud stand-ins, points the SDK at them, and waits on the SDK's threads and DTService. */
final class CloudSupport {

    static void init() {
        StubServer.start();
        com.bradavan.dtcloud.device.LanConfig.broadcastAddress = "127.0.0.1";
        DtCloudManager.setTestEnvironment(true);
        DtCloudManager.setUrlTest(DtCloudApi.BASE_URL);
        DtCloudManager.setServiceIp(CloudBroker.ADDRESS);
        Result<Object> r = new Result<>();
        // ok() blocks here until init answers and fails the test if it reports an error, so every
        // test starts from a finished init.
        DtCloudManager.init(RuntimeEnvironment.getApplication(), r);
        r.ok();
    }

    /** Waits up to 10 s for the condition, running the main looper and the services meanwhile. */
    static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // fail throws an AssertionError, which the catch below does not take, so a timeout
                // surfaces as "timed out"; only exceptions from the condition or from an
                // interrupted sleep get wrapped.
                if (System.currentTimeMillis() > end) fail("timed out");
                ServiceRunner.pump();
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the SDK run for a while (to see that something does not happen). */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Because await gives up after 10 s, a settle of 10000 ms or more ends in "timed out"
        // rather than returning.
        await(() -> System.currentTimeMillis() > end);
    }

    /** Registers a new user with a verification code, which logs them in; returns the username. */
    static String newUser() {
        // The number is "138" plus eight digits: a hash of 123456789 leaves 23456789 and gives
        // 13823456789, and %08d zero-pads smaller remainders.
        String user = "138" + String.format("%08d", Math.abs(UUID.randomUUID().hashCode()) % 100000000);
        Result<BaseResult> code = new Result<>();
        UserManager.getRegisterVcode(user, code);
        code.ok();
        Result<RegisterResult> r = new Result<>();
        UserManager.registerUser(user, "secret1", DtCloudApi.lastCode(user), r);
        r.ok();
        return user;
    }

    static class Result<T> implements DTIOperateCallback<T> {
        /**
         * Fields are volatile because the SDK calls back on its own threads while the test thread
         * polls done in await.
         */
        volatile boolean done;
        volatile T value;
        volatile Object error;
        volatile int code;

        @Override
        public void onSuccess(T result, int code) {
            value = result;
            this.code = code;
            done = true;
        }

        @Override
        public void onFail(Object errMsg, int code, String detail) {
            error = errMsg;
            this.code = code;
            done = true;
        }

        /**
         * Passes on any success, even one with a null result; an error recorded by either callback
         * fails the assert.
         */
        T ok() {
            await(() -> done);
            assertTrue("failed: " + error + " " + code, error == null);
            return value;
        }

        /**
         * The reverse of ok(): it asserts that an error arrived and returns the code for the
         * caller to check.
         */
        int failure() {
            await(() -> done);
            assertNotNull("succeeded", error);
            return code;
        }
    }

    static class Bound implements DTIDeviceConnectCallback {
        volatile DTConnectedDevice device;
        volatile Integer code;

        @Override
        public void onSuccess(DTConnectedDevice device) {
            this.device = device;
        }

        @Override
        public void onFail(int code, String msg) {
            this.code = code;
        }

        DTConnectedDevice ok() {
            // Waits for either callback; assertEquals against null fails with the bind's error
            // code shown as the mismatch.
            await(() -> device != null || code != null);
            assertEquals(null, code);
            return device;
        }
    }
}
