// Stand-in for XXPermissions (com.hjq.permissions), which no registry serves. It checks and asks
// through Android's own permission calls: runtime permissions through requestPermissions of a
// headless fragment, all-files access through the system settings screen.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    public XXPermissions permission(String... names) {
        for (String name : names) {
            if (!permissions.contains(name)) {
                permissions.add(name);
            }
        }
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        // The interceptor is stored but never consulted in this stub, whereas in XXPermissions it
        // launches the request and receives the granted and denied outcome before the callback
        // does.
        this.interceptor = interceptor;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = deniedOf(context, permissions);
        if (denied.isEmpty()) {
            if (callback != null) {
                callback.onGranted(new ArrayList<>(permissions), true);
            }
            return;
        }
        FragmentActivity activity = findActivity(context);
        if (activity == null) {
            dispatch(context, permissions, callback, false);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String... names) {
        return deniedOf(context, Arrays.asList(names)).isEmpty();
    }

    static boolean granted(Context context, String name) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(name)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
            }
            return granted(context, "android.permission.READ_EXTERNAL_STORAGE")
                    && granted(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    static List<String> deniedOf(Context context, List<String> names) {
        List<String> denied = new ArrayList<>();
        for (String name : names) {
            if (!granted(context, name)) {
                denied.add(name);
            }
        }
        return denied;
    }

    static void dispatch(Context context, List<String> asked, OnPermissionCallback callback, boolean asking) {
        if (callback == null) {
            return;
        }
        List<String> denied = deniedOf(context, asked);
        List<String> granted = new ArrayList<>(asked);
        granted.removeAll(denied);
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean never = false;
            Activity activity = findActivity(context);
            if (asking && activity != null) {
                for (String name : denied) {
                    if (!Permission.MANAGE_EXTERNAL_STORAGE.equals(name)
                            && !activity.shouldShowRequestPermissionRationale(name)) {
                        never = true;
                    }
                }
            }
            callback.onDenied(denied, never);
        }
    }

    @Nullable
    static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Asks for the permissions once it is attached, answers the callback and removes itself. */
    public static final class RequestFragment extends Fragment {

        private static final int CODE_RUNTIME = 1025;
        private static final int CODE_MANAGE_STORAGE = 1026;

        List<String> permissions;
        OnPermissionCallback callback;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                finish();
                return;
            }
            List<String> denied = deniedOf(requireContext(), permissions);
            // When all-files access is missing, only the settings screen is opened, and other
            // runtime permissions in the same request are not asked before the result is
            // dispatched. XXPermissions goes on to ask for them after the special permission
            // returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && denied.contains(Permission.MANAGE_EXTERNAL_STORAGE)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
                startActivityForResult(intent, CODE_MANAGE_STORAGE);
                return;
            }
            List<String> runtime = new ArrayList<>();
            for (String name : denied) {
                if (Permission.MANAGE_EXTERNAL_STORAGE.equals(name)) {
                    runtime.add("android.permission.READ_EXTERNAL_STORAGE");
                    runtime.add("android.permission.WRITE_EXTERNAL_STORAGE");
                } else {
                    runtime.add(name);
                }
            }
            requestPermissions(runtime.toArray(new String[0]), CODE_RUNTIME);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            super.onRequestPermissionsResult(requestCode, names, results);
            finish();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            finish();
        }

        private void finish() {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (permissions != null) {
                dispatch(activity, permissions, callback, true);
            }
        }
    }
}
