/*
 * Shows a generic alert whose title, message, button labels and action id travel in the fragment's
 * argument Bundle, built with ArgsBuilder. onCreateDialog reads them through parseArgs and builds
 * the AlertDialog. Each button posts an AlertClicked event on the bus carrying the button type and
 * the DialogController.Action the dialog was built for, so subscribers can tell dialogs apart.
 * Subclasses change the icon, argument parsing and button behaviour by overriding hasIcon,
 * parseArgs and the listener getters.
 */
package com.selbero.azimov.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.AlertClicked;

public class AlertDialogFragment extends DialogFragment {

	private static final String ARGS_TITLE = "args_title";
	private static final String ARGS_MESSAGE = "args_message";
	private static final String ARGS_POSITIVE = "args_positive";
	private static final String ARGS_NEGATIVE = "args_negative";
	private static final String ARGS_ID = "args_id";

	String title = "";
	/**
	 * Restored in parseArgs from the ordinal stored under ARGS_ID; stays NO_ACTION only when the
	 * fragment has no arguments.
	 */
	DialogController.Action action = DialogController.Action.NO_ACTION;
	String message = "";
	String txt_positive = "";
	String txt_negative = "";
	
	
	/**
	 * Collects dialog text and the action id into a Bundle meant to be set as the fragment's
	 * arguments; the int overloads resolve string resources at once through the application
	 * context.
	 */
	public static class ArgsBuilder {

		/**
		 * Unset fields are stored as null, and parseArgs reads them back as empty strings.
		 */
		String title, positiveText, negativeText, message;
		/**
		 * Stays 0 when setId is never called, which parseArgs turns into the first Action
		 * constant.
		 */
		int id;

		public ArgsBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public ArgsBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public ArgsBuilder setPositiveText(String text) {
			positiveText = text;
			return this;
		}

		public ArgsBuilder setNegativeText(String text) {
			negativeText = text;
			return this;
		}

		public ArgsBuilder setTitle(int titleRes) {
			title = resToString(titleRes);
			return this;
		}

		public ArgsBuilder setMessage(int message) {
			this.message = resToString(message);
			return this;
		}

		public ArgsBuilder setPositiveText(int text) {
			positiveText = resToString(text);
			return this;
		}

		public ArgsBuilder setNegativeText(int text) {
			negativeText = resToString(text);
			return this;
		}

		private String resToString(int res) {
			return Controller.getContext().getString(res);
		}

		public Bundle build() {
			final Bundle args = new Bundle();

			args.putString(ARGS_MESSAGE, message);
			args.putString(ARGS_NEGATIVE, negativeText);
			args.putString(ARGS_POSITIVE, positiveText);
			args.putString(ARGS_TITLE, title);
			args.putInt(ARGS_ID, id);

			return args;
		}

		public ArgsBuilder setId(DialogController.Action action) {
			// Only the ordinal is stored, so decoding depends on the declaration order of the
			// Action constants.
			this.id = action.ordinal();
			return this;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		if (args != null) {
			// Without arguments the field defaults stay: empty texts and NO_ACTION.
			parseArgs(args);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(txt_positive, getPositiveClickListener())
			.setNegativeButton(txt_negative, getNegativeClickListener());

		if (hasIcon()) {
			builder.setIcon(R.drawable.warning_yellow);
		}
		return builder.create();
	}

	/**
	 * Read data from provided arguments
	 * 
	 * @param args
	 *            dialog arguments
	 */
	protected void parseArgs(Bundle args) {
		title = args.getString(ARGS_TITLE, "");
		message = args.getString(ARGS_MESSAGE, "");
		txt_negative = args.getString(ARGS_NEGATIVE, "");
		txt_positive = args.getString(ARGS_POSITIVE, "");
		int id = args.getInt(ARGS_ID);
		// Indexes values() by the stored ordinal; a missing ARGS_ID reads as 0, and an id outside
		// the enum's range would throw here.
		action = DialogController.Action.values()[id];
	}

	/**
	 * Define for subclasses if title should have an icon
	 * 
	 * @return true if the alert should contain icon, false otherwise
	 */
	protected boolean hasIcon() {
		return true;
	}

	@NonNull
	protected android.content.DialogInterface.OnClickListener getNegativeClickListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// action is read at click time, so it reflects what parseArgs set when the dialog
				// was created.
				BusProvider.post(new AlertClicked(AlertClicked.Type.NEGATIVE, action));
			}
		};
	}

	@NonNull
	protected android.content.DialogInterface.OnClickListener getPositiveClickListener() {
		return new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						BusProvider.post(new AlertClicked(AlertClicked.Type.POSITIVE, action));
					}
				};
	}

}
