/* Stand-in for RxPermissions' RxPermissionsFragment (not served by any registry). */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;

public class RxPermissionsFragment extends Fragment {
    boolean logging;
    private String[] asked;
    private ObservableEmitter<Permission> emitter;

    void request(String[] permissions, ObservableEmitter<Permission> e) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (logging) Log.d(RxPermissions.TAG, "requesting " + missing);
        if (missing.isEmpty()) {
            emit(e, permissions, true, false);
            return;
        }
        // Only one request is tracked, so a second call before the answer replaces this emitter;
        // the library keeps a subject per permission.
        asked = permissions;
        emitter = e;
        requestPermissions(missing.toArray(new String[0]), 42);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The requestCode is not checked here, unlike the library's fragment, which ignores
        // results for other codes.
        if (emitter == null) return;
        boolean granted = grantResults.length > 0, rationale = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                rationale |= shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (logging) Log.d(RxPermissions.TAG, "granted " + granted + ", rationale " + rationale);
        ObservableEmitter<Permission> e = emitter;
        emitter = null;
        emit(e, asked, granted, rationale);
    }

    private static void emit(ObservableEmitter<Permission> e, String[] names, boolean granted, boolean rationale) {
        e.onNext(new Permission(TextUtils.join(", ", names), granted, rationale));
        e.onComplete();
    }
}
