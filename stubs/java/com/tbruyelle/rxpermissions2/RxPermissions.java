// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions): asks Android for runtime permissions through a headless fragment.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    /** Emits true once every permission is granted, false when any is denied, then completes. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(emitter -> {
            boolean allGranted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted || Build.VERSION.SDK_INT < 23) {
                emitter.onNext(allGranted);
                emitter.onComplete();
                return;
            }
            requestFragment().request(permissions, emitter);
        });
    }

    private RequestFragment requestFragment() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Receives the answer of the system's permission dialog. */
    public static class RequestFragment extends Fragment {
        /**
         * The fragment is not retained, unlike RxPermissions' own, which calls
         * setRetainInstance(true), so here pending emitters are lost when the activity is
         * recreated.
         */
        private final Map<Integer, ObservableEmitter<Boolean>> mPending = new HashMap<>();
        private int mNextCode = 1;

        void request(String[] permissions, ObservableEmitter<Boolean> emitter) {
            // A fresh code per call ties each answer to its emitter; RxPermissions sends one fixed
            // code and matches answers by permission name.
            int code = mNextCode++;
            mPending.put(code, emitter);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ObservableEmitter<Boolean> emitter = mPending.remove(requestCode);
            if (emitter == null) {
                return;
            }
            boolean granted = grantResults.length > 0 && grantResults.length == permissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            emitter.onNext(granted);
            emitter.onComplete();
        }
    }
}
