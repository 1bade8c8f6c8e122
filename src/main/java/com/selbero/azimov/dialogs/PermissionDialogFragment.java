/*
 * Alert dialog variant that asks for one runtime permission. It drops the icon, reads the
 * permission name from ARGS_PERMISSION as well as the inherited arguments, and on the positive
 * button calls requestPermissions on the target fragment with the target request code. The
 * negative button keeps the inherited bus event; the positive one posts none.
 */
package com.selbero.azimov.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

public class PermissionDialogFragment extends AlertDialogFragment {

	public static final String ARGS_PERMISSION = "args_permission";
	private String mPermission = "";

	@Override
	protected boolean hasIcon() {
		return false;
	}

	@Override
	protected void parseArgs(Bundle args) {
		super.parseArgs(args);
		mPermission = args.getString(ARGS_PERMISSION, "");
	}

	@Override
	@NonNull
	protected android.content.DialogInterface.OnClickListener getPositiveClickListener() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// When a permission is given, setTargetFragment must have been called before the
				// dialog is shown, since a null target would fail on the next call.
				Fragment fragment = getTargetFragment();
				if (!TextUtils.isEmpty(mPermission)) {
					fragment.requestPermissions(new String[] { mPermission }, getTargetRequestCode());
				}
			}
		};
	}
}
