/*
 * Shows the game header: the attendee's profile picture on a themed background, and below it
 * either their score and rank or a not-logged-in message. The stats are kept in
 * mGameUserGlobalStats, which is loaded from GameApi in onCreate and refreshed by two Otto events.
 * A login rebuilds the whole header, while a stats change redraws only the stats block. The
 * fragment joins the bus in onActivityCreated, after its view exists, and leaves it in
 * onDestroyView, so both handlers work on the view returned by getView(). Colors and drawables
 * come from Theme, and the labels and show or hide flags come from Settings.
 */
package com.selbero.azimov.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;

public class GameHeader_F extends Fragment {

	/**
	 * Holds the last known score, rank and player count. initHeaderUserGlobalStats reads it
	 * directly, so it must be non-null whenever the stats block is drawn.
	 */
	private GameUserGlobalStats mGameUserGlobalStats;

	/*
	 * Otto
	 */
	/**
	 * Reloads the stats and rebuilds the header once the attendee has logged in.
	 */
	@Subscribe
	public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin pEvent) {
		// Fetches fresh stats from GameApi, then rebuilds the whole header, so the picture and the
		// logged-in check are redone and not only the numbers.
		mGameUserGlobalStats = GameApi.getInstance().getUserGlobalStats();
		initHeader(getView());
	}

	@Subscribe
	public void onGameUserGlobalStatsChanged(OnGameUserGlobalStatsChanged pEvent) {
		// Takes the stats carried by the event and redraws only the score and rank block; the
		// picture, the background and the logged-in choice stay as they were.
		mGameUserGlobalStats = pEvent.getGameUserGlobalStats();
		initHeaderUserGlobalStats(getView());
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Loaded here, before onViewCreated, so that initHeader has stats to draw the first time
		// the header is shown.
		mGameUserGlobalStats = GameApi.getInstance().getUserGlobalStats();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle pSavedInstanceState) {
		super.onActivityCreated(pSavedInstanceState);
		try {
			// Otto's IllegalArgumentException is logged here instead of propagating, so a failed
			// registration does not bring down the screen.
			BusProvider.getInstance().register(this);
		} catch (IllegalArgumentException e) {
			Log.e(this, "BusProvider.register", e);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			BusProvider.getInstance().unregister(this);
		} catch (IllegalArgumentException e) {
			Log.e(this, "BusProvider.unregister", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		return pInflater.inflate(R.layout.game_header, pContainer, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Builds the full header as soon as the view exists; events that arrive later redraw all
		// of it or just part of it.
		initHeader(view);
	}

	/*
	 * Init Header
	 */
	private void initHeader(View pHeaderLayout) {
		// The picture and background are drawn in both states; only the block below them depends
		// on whether the attendee is logged in.
		initHeaderProfilePicture(pHeaderLayout);
		initHeaderBackground(pHeaderLayout);
		if (isLoggedIn()) {
			initHeaderUserGlobalStats(pHeaderLayout);
		} else {
			initNotLoggedInText(pHeaderLayout);
		}
	}

	private void initHeaderBackground(View pHeaderLayout) {
		final View headerView = pHeaderLayout.findViewById(R.id.game_header);
		Reflect.setViewBackgroundDrawable(headerView, Theme.DrawableBuilder.with(getActivity()).res(R.color.game_header_bgColor).build());
	}

	private boolean isLoggedIn() {
		return AttendeeApi.getInstance().isLoggedIn();
	}

	/**
	 * Set Profile Picture
	 */
	private void initHeaderProfilePicture(View pHeaderLayout) {
		final RoundedImageView lPicIV = (RoundedImageView) pHeaderLayout.findViewById(R.id.game_header_profile_picture);

		// Get the Profile Picture
		String picUrl = null;
		// Prefers the big picture URL and falls back to the normal one when it is null or empty.
		// With no profile at all, picUrl stays null and only the placeholder is requested.
		final Profile lProfile = AttendeeApi.getInstance().getProfile();
		if (lProfile != null) {
			picUrl = lProfile.getPictureBigUrl();
			if (TextUtils.isEmpty(picUrl)) {
				picUrl = lProfile.getPictureUrl();
			}
		}

		// Populate the Image View
		ImageUtil.PopulateImageView.with(lPicIV, picUrl).placeholder(R.drawable.profile_placeholder).run();

		// Set the Border Color
		lPicIV.setBorderColor(getHeaderRoundedBorderColor());
	}

	private void initHeaderUserGlobalStats(View pHeaderLayout) {
		// Both visibilities are set explicitly because this view may earlier have shown the
		// not-logged-in text.
		pHeaderLayout.findViewById(R.id.game_header_stats).setVisibility(View.VISIBLE);
		pHeaderLayout.findViewById(R.id.game_header_not_loggedin).setVisibility(View.GONE);
		final int lTextColor = getHeaderTextColor();

		// Set MY SCORE
		final TextView lMyPointsLabelTV = (TextView) pHeaderLayout.findViewById(R.id.game_header_stats_my_points_label);
		lMyPointsLabelTV.setText(Settings.getString("SEMANTICS_actions_game_header_score_heading", R.string.game_header_stats_my_points));
		lMyPointsLabelTV.setTextColor(lTextColor);
		final TextView lMyPointsTV = (TextView) pHeaderLayout.findViewById(R.id.game_header_stats_my_points_value);
		lMyPointsTV.setTextColor(lTextColor);
		final Integer lPoints = mGameUserGlobalStats.getPoints();
		final String lPointsString;
		// A missing score is shown as a dash instead of a number.
		if (lPoints == null) {
			lPointsString = "-";
		} else {
			lPointsString = lPoints.toString();
		}

		lMyPointsTV.setText(lPointsString);

		// Show Score in Header
		final boolean showScore = Settings.getBoolean("CONFIG_actions_header_show_score", true);
		if (!showScore) {
			lMyPointsLabelTV.setVisibility(View.GONE);
			lMyPointsTV.setVisibility(View.GONE);
		}

		// Set MY RANK
		final TextView lMyRankLabelTV = (TextView) pHeaderLayout.findViewById(R.id.game_header_stats_my_rank_label);
		lMyRankLabelTV.setTextColor(lTextColor);
		final TextView lMyRankTV = (TextView) pHeaderLayout.findViewById(R.id.game_header_stats_my_rank_value);
		lMyRankTV.setTextColor(lTextColor);
		final Integer lRank = mGameUserGlobalStats.getRank();
		final String lRankString;
		if (lRank == null) {
			lRankString = "-";
		} else {
			lRankString = lRank.toString();
		}
		final Integer lTotalPlayers = mGameUserGlobalStats.getTotalPlayers();
		final String lTotalPlayersString;
		if (lTotalPlayers == null) {
			lTotalPlayersString = "-";
		} else {
			lTotalPlayersString = lTotalPlayers.toString();
		}

		// Example: rank 7 of 120 players gives 7/120. Each unknown value becomes a dash, for
		// example -/120 or -/-.
		lMyRankTV.setText(lRankString + "/" + lTotalPlayersString);
		// Set the background: image logic
		final ImageView lMyRankBgIV = (ImageView) pHeaderLayout.findViewById(R.id.game_header_stats_my_rank_bg);
		// The rank background view may be absent from the layout, so it is only set when it is
		// found.
		if (lMyRankBgIV != null) {
			final Drawable d;
			// Ranks 1, 2 and 3 each get their own background. Any other rank up to 10, such as 7,
			// gets the top-ten one. A null or higher rank clears the image.
			if (lRank != null && lRank == 1) {
				d = Theme.DrawableBuilder.with(getActivity()).res(R.drawable.game_header_stats_my_rank_first_bg).build();
			} else if (lRank != null && lRank == 2) {
				d = Theme.DrawableBuilder.with(getActivity()).res(R.drawable.game_header_stats_my_rank_second_bg).build();
			} else if (lRank != null && lRank == 3) {
				d = Theme.DrawableBuilder.with(getActivity()).res(R.drawable.game_header_stats_my_rank_third_bg).build();
			} else if (lRank != null && lRank <= 10) {
				d = Theme.DrawableBuilder.with(getActivity()).res(R.drawable.game_header_stats_my_rank_top10_bg).build();
			} else {
				d = null;
			}

			lMyRankBgIV.setImageDrawable(d);
		}

		// Show Rank in Header
		final boolean showRank = Settings.getBoolean("CONFIG_actions_header_show_rank", Settings.getBoolean("CONFIG_actions_enable_leaderboard", true));
		if (!showRank) {
			lMyRankLabelTV.setVisibility(View.GONE);
			lMyRankTV.setVisibility(View.GONE);

			if (lMyRankBgIV != null) {
				lMyRankBgIV.setVisibility(View.GONE);
			}
		}
	}

	private void initNotLoggedInText(View pHeaderLayout) {
		// Show Text
		final TextView lNotLoggedInTV = (TextView) pHeaderLayout.findViewById(R.id.game_header_not_loggedin);
		lNotLoggedInTV.setVisibility(View.VISIBLE);

		// Hide stats
		pHeaderLayout.findViewById(R.id.game_header_stats).setVisibility(View.GONE);

		// Set text color and gravity
		lNotLoggedInTV.setTextColor(getHeaderTextColor());
		// The gravity is read from an integer resource through Theme instead of being fixed in
		// code.
		lNotLoggedInTV.setGravity(Theme.getDimensionIntRes(R.integer.game_header_textGravity));
	}

	/*
	 * Getters
	 */

	/**
	 * The text color of the game header
	 */
	private int getHeaderTextColor() {
		return Theme.GetColor.with(getActivity()).res(R.color.game_header_textColor).getColor();
	}

	/**
	 * The border color of the rounded profile picture
	 */
	private int getHeaderRoundedBorderColor() {
		return Theme.GetColor.with(getActivity()).res(R.color.game_header_roundedBorderColor).getColor();
	}

}
