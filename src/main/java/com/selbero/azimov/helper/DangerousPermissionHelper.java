/*
 * Handles one runtime permission for a fragment: checking whether it is granted, requesting it,
 * and reading the grant result. When the platform says a rationale should be shown, an in-view
 * prompt is shown first, and its action button makes the system request. If that prompt cannot be
 * shown, a permission dialog fragment targeted at the calling fragment is used instead. Otherwise
 * the system request is made at once, and its results reach the fragment's
 * onRequestPermissionsResult with the caller's request code.
 */
package com.selbero.azimov.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.dialogs.AlertDialogFragment;
import com.selbero.azimov.dialogs.PermissionDialogFragment;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.DangerousPermissionRequestView;

public class DangerousPermissionHelper {

    /**
     * Request codes passed back to onRequestPermissionsResult so a fragment can tell which request
     * was answered; each value here is distinct.
     */
    public static final int PERMISSION_REQUEST_LOCATION = 5;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 6;
    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 7;
    public static final int PERMISSION_REQUEST_CAMERA = 8;

    public static final int PERMISSION_REQUEST_WRITE_CALENDAR = 9;
    public static final int PERMISSION_REQUEST_READ_CALENDAR = 10;

    /**
     * Manifest permission name, fixed for the life of the helper, for example the camera
     * permission.
     */
    private final String mPermission;

    public DangerousPermissionHelper(String permission) {
        mPermission = permission;
    }

    public boolean isPermissionEnabledByUser() {

        // Uses the context from Controller, so the check needs no activity or fragment.
        int permissionCheck = ContextCompat.checkSelfPermission(Controller.getContext(), mPermission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Show a permission request UI or dialog when already denied previously
     *
     * @param requestCode Request code will be passed to the fragment onRequestPermissionsResult if set to a fragment
     */
    public void requestPermission(int message, @NonNull Fragment fragment, int requestCode) {
        Context context = Controller.getContext();
        // Resolves the string resource id, then delegates to the String overload.
        requestPermission(context.getString(message), fragment, requestCode);
    }

    /**
     * Show a permission request UI or dialog when already denied previously
     *
     * @param requestCode Request code will be passed to the fragment onRequestPermissionsResult if set to a fragment
     */
    public void requestPermission(@NonNull String message, @NonNull final Fragment fragment, final int requestCode) {

        // False on a first request or after the user chose not to be asked again; both cases go
        // straight to the system dialog.
        boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), mPermission);

        if (shouldShowRequestPermissionRationale) {

            ViewGroup viewHolder = ViewUtil.findFragmentViewHolder(fragment.getView());

            DangerousPermissionRequestView dp = DangerousPermissionRequestView.make(viewHolder, message, fragment.getActivity(), requestCode).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    systemPermissionRequest(fragment, requestCode);
                }
            });

            // A false result means the prompt was not shown, so a dialog is used instead.
            boolean success = dp.show();
            if (!success) {

                Bundle bundle = new AlertDialogFragment.ArgsBuilder()
                        .setMessage(message)
                        .setPositiveText(android.R.string.ok)
                        .setNegativeText(R.string.dangerous_permission_dismiss)
                        .build();

                DialogFragment dialogFragment = new PermissionDialogFragment();

                // The permission name is added to the same arguments as the message, so the dialog
                // knows which permission it is about.
                bundle.putString(PermissionDialogFragment.ARGS_PERMISSION, mPermission);
                dialogFragment.setArguments(bundle);

                // The target fragment and request code let the dialog report back to the fragment
                // that asked.
                dialogFragment.setTargetFragment(fragment, requestCode);

                dialogFragment.show(fragment.getFragmentManager(), null);

            }

        } else {
            systemPermissionRequest(fragment, requestCode);
        }
    }

    private void systemPermissionRequest(final Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[]{mPermission}, requestCode);
    }


    public boolean isPermissionRequestGranted(int[] grantResults) {
        // Only the first entry is read, since this helper always requests exactly one permission;
        // an empty array, as after a cancelled request, counts as denied.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
