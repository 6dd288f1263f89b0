/*
 * Static helpers that set a recommended app's download control to its open, install, download or
 * percentage state. Each notify method finds the control by the URL used as its view tag. That
 * control is either a plain TextView or a ViewGroup whose child 0 is an ImageView and child 1 a
 * TextView, and the casts assume this layout. The two board methods hand a found TextView to the
 * matching notifyStatusChanged overload, which looks it up again. All calls touch views, so they
 * must run on the UI thread.
 */
package com.ralnevio.recommend.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.util.PBLog;

public class RecommendDownloadViewUtil {

	/**
	 * The open state wins when packageIntent is non-null. Otherwise the label becomes install only
	 * when RecommendUtils.isDownloaded is true, and in every other case the view keeps its current
	 * text and background.
	 */
	public static void initdownloadText(Context context, Intent packageIntent,
			TextView downloadView, String url) {
		PBLog.i("initdownloadText");
		if (packageIntent != null) {
			downloadView.setText(RecommendResources.STRING_OPEN);
			// Replacing the tag with "start" means findViewWithTag(url) no longer matches this
			// view itself.
			downloadView.setTag(RecommendResources.STRING_START_TAG);
			downloadView
					.setBackgroundDrawable(RecommendUtils.getSelectorDrawable(
							context,
							RecommendResources.IMAGENAME_COMMON_OPEN,
							RecommendResources.IMAGENAME_COMMON_OPEN_CLICK));
		} else {
			if (RecommendUtils.isDownloaded(context, url)) {
				downloadView.setText(RecommendResources.STRING_INSTALL);
				downloadView
						.setBackgroundDrawable(RecommendUtils
								.getSelectorDrawable(
										context,
										RecommendResources.IMAGENAME_COMMON_INSTALL,
										RecommendResources.IMAGENAME_COMMON_INSTALL_CLICK));
			}
		}
	}

	/**
	 * Progress overload: below 100 it shows the percentage, e.g. 42 gives "42%", and negative
	 * values print as they are. From 100 up it shows the install label in white on the install
	 * color.
	 */
	public static void notifyStatusChanged(Context context, View parentView,
			int progress, String url) {
		PBLog.i("notifyStatusChanged");
		if (null == parentView) {
			return;
		}
		View view = parentView.findViewWithTag(url);
		ImageView imageView = null;
		// For a ViewGroup the image is child 0 and the text is child 1. getChildAt returns null
		// for a missing index, which skips the text update, but a non-null child 0 that is not an
		// ImageView throws ClassCastException.
		if (view != null && view instanceof ViewGroup) {
			imageView = (ImageView) ((ViewGroup) view).getChildAt(0);
			view = ((ViewGroup) view).getChildAt(1);
		}
		if (view != null && view instanceof TextView) {
			if (progress < 100) {
				((TextView) view).setText(progress + "%");
				if (null != imageView) {
					imageView
							.setImageDrawable(RecommendUtils
									.getDrawable(
											context,
											RecommendResources.IMAGENAME_BOARD_DOWNLOADING));
				}
			} else {
				((TextView) view).setText(RecommendResources.STRING_INSTALL);
				((TextView) view).setTextColor(RecommendResources.COLOR_WHITE);
				((TextView) view)
						.setBackgroundColor(RecommendResources.COLOR_TEXT_INSTALL);

				if (null != imageView) {
					imageView
							.setImageDrawable(RecommendUtils
									.getSelectorDrawable(
											context,
											RecommendResources.IMAGENAME_BOARD_INSTALL,
											RecommendResources.IMAGENAME_BOARD_INSTALL_CLICK));
				}
			}
		}
	}

	/**
	 * Unlike notifyStatusChanged, a ViewGroup here also gets its text color changed: green with
	 * the percentage below 100, and the install color with the install label from 100 up.
	 */
	public static void notifyBoardStatusChanged(Context context,
			View parentView, int progress, String url) {
		PBLog.i("notifyBoardStatusChanged");
		if (null == parentView) {
			return;
		}
		View view = parentView.findViewWithTag(url);
		if (view != null) {
			// Delegation repeats the lookup in notifyStatusChanged, which then takes its TextView
			// branch.
			if (view instanceof TextView) {
				notifyStatusChanged(context, parentView, progress, url);
				return;
			}
			// Any view that is not a TextView must be a ViewGroup with an ImageView and a TextView
			// at indexes 0 and 1, or a cast throws.
			ViewGroup viewGroup = (ViewGroup) view;
			if (progress < 100) {
				((ImageView) viewGroup.getChildAt(0))
						.setImageDrawable(RecommendUtils
								.getDrawable(
										context,
										RecommendResources.IMAGENAME_BOARD_DOWNLOADING));
				((TextView) viewGroup.getChildAt(1)).setText(progress + "%");
				((TextView) viewGroup.getChildAt(1))
						.setTextColor(RecommendResources.COLOR_GREEN);
			} else {
				((ImageView) viewGroup.getChildAt(0))
						.setImageDrawable(RecommendUtils
								.getSelectorDrawable(
										context,
										RecommendResources.IMAGENAME_BOARD_INSTALL,
										RecommendResources.IMAGENAME_BOARD_INSTALL_CLICK));
				((TextView) viewGroup.getChildAt(1))
						.setText(RecommendResources.STRING_INSTALL);
				((TextView) viewGroup.getChildAt(1))
						.setTextColor(RecommendResources.COLOR_TEXT_INSTALL);
			}
		}
	}

	/**
	 * State overload without progress: hasStartTag selects open; otherwise
	 * RecommendUtils.isDownloaded picks install, or the download image with empty green text.
	 */
	public static void notifyBoardStatusChanged(Context context,
			View parentView, String url, boolean hasStartTag) {
		PBLog.i("notifyBoardStatusChanged");
		if (null == parentView) {
			return;
		}
		View view = parentView.findViewWithTag(url);
		if (view != null) {
			if (view instanceof TextView) {
				notifyStatusChanged(context, parentView, url, hasStartTag);
				return;
			}
			ViewGroup viewGroup = (ViewGroup) view;
			if (hasStartTag) {
				((TextView) viewGroup.getChildAt(1))
						.setText(RecommendResources.STRING_OPEN);
				((TextView) viewGroup.getChildAt(1))
						.setTextColor(RecommendResources.COLOR_TEXT_OPEN);
				((ImageView) viewGroup.getChildAt(0))
						.setImageDrawable(RecommendUtils
								.getSelectorDrawable(
										context,
										RecommendResources.IMAGENAME_BOARD_OPEN,
										RecommendResources.IMAGENAME_BOARD_OPEN_CLICK));
				((ImageView) viewGroup.getChildAt(0)).invalidate();
			} else {
				// The install branch also paints the text background white and invalidates the
				// image; the download branch does neither.
				if (RecommendUtils.isDownloaded(context, url)) {
					((TextView) viewGroup.getChildAt(1))
							.setText(RecommendResources.STRING_INSTALL);
					((TextView) viewGroup.getChildAt(1))
							.setTextColor(RecommendResources.COLOR_TEXT_INSTALL);
					((TextView) viewGroup.getChildAt(1))
							.setBackgroundColor(RecommendResources.COLOR_WHITE);
					((ImageView) viewGroup.getChildAt(0))
							.setImageDrawable(RecommendUtils
									.getSelectorDrawable(
											context,
											RecommendResources.IMAGENAME_BOARD_INSTALL,
											RecommendResources.IMAGENAME_BOARD_INSTALL_CLICK));
					((ImageView) viewGroup.getChildAt(0)).invalidate();
				} else {
					((TextView) viewGroup.getChildAt(1))
							.setText("");
					((TextView) viewGroup.getChildAt(1))
							.setTextColor(RecommendResources.COLOR_GREEN);
					((ImageView) viewGroup.getChildAt(0))
							.setImageDrawable(RecommendUtils
									.getSelectorDrawable(
											context,
											RecommendResources.IMAGENAME_BOARD_DOWNLOAD,
											RecommendResources.IMAGENAME_BOARD_DOWNLOAD_CLICK));
				}
			}
		}
	}

	/**
	 * The found view is cast straight to TextView with no type check, so a tagged ViewGroup throws
	 * ClassCastException here.
	 */
	public static void notifyStatusChanged(Context context, View parentView,
			String url, boolean hasStartTag) {
		PBLog.i("notifyStatusChanged");
		if (null == parentView) {
			return;
		}
		View view = parentView.findViewWithTag(url);
		if (view != null) {
			// Text color is never set here, so a color set earlier, e.g. white by the progress
			// overload, stays in place.
			if (hasStartTag) {
				((TextView) view).setText(RecommendResources.STRING_OPEN);
				((TextView) view).setBackgroundDrawable(RecommendUtils
						.getSelectorDrawable(context,
								RecommendResources.IMAGENAME_COMMON_OPEN,
								RecommendResources.IMAGENAME_COMMON_OPEN_CLICK));
			} else {
				if (RecommendUtils.isDownloaded(context, url)) {
					((TextView) view)
							.setText(RecommendResources.STRING_INSTALL);
					((TextView) view)
							.setBackgroundDrawable(RecommendUtils
									.getSelectorDrawable(
											context,
											RecommendResources.IMAGENAME_COMMON_INSTALL,
											RecommendResources.IMAGENAME_COMMON_INSTALL_CLICK));
				} else {
					((TextView) view)
							.setText(RecommendResources.STRING_DOWNLOAD);
					((TextView) view)
							.setBackgroundDrawable(RecommendUtils
									.getSelectorDrawable(
											context,
											RecommendResources.IMAGENAME_COMMON_DOWNLOAD,
											RecommendResources.IMAGENAME_COMMON_DOWNLOAD_CLICK));
				}
			}
		}
	}
}
