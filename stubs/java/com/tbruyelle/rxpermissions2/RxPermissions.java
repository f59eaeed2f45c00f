// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (RxPermissions is not served): only the
// members the app calls, new RxPermissions(Fragment) and request(String...), asking through a
// headless fragment.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks through a headless child fragment of the host, added fresh whenever asking is needed, and
 * answers true at once when all are already granted; unlike the library it offers only this
 * Fragment constructor and request, with no per-permission results.
 */
public class RxPermissions {
    static final String TAG = "RxPermissions";

    private final Fragment host;

    public RxPermissions(@NonNull Fragment fragment) {
        this.host = fragment;
    }

    /** Emits true once when every permission is granted, false when any is refused. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            Context context = host.requireContext();
            boolean granted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                return Observable.just(true);
            }
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = permissions;
            host.getChildFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            return fragment.result.take(1);
        });
    }

    /** Asks for the permissions as soon as it is created and reports the answer. */
    public static class RequestFragment extends Fragment {
        final PublishSubject<Boolean> result = PublishSubject.create();
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                removeSelf();
            } else {
                requestPermissions(permissions, 42);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            result.onNext(granted);
            result.onComplete();
            removeSelf();
        }

        private void removeSelf() {
            FragmentManager fm = getParentFragmentManager();
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
