/*
 * Constants for the recommendation screens: image asset file names, user-facing labels, ARGB
 * colors and size numbers. Image names come in pairs in which a *_CLICK entry is the pressed
 * image, passed with its normal one to RecommendUtils.getSelectorDrawable, as
 * RecommendDownloadViewUtil does for download, install and open. These are compile-time constants,
 * so other classes that read them get them inlined and must be rebuilt after a change.
 */
package com.ralnevio.recommend.util;

public class RecommendResources {

	/**
	 * Ends with a slash, so a path segment can follow directly.
	 */
	public static final String STRING_DEFAULT_URL = "http://m.recommend.example/api/index/";

	public static final String IMAGENAME_ICON_DEFAULT = "punchbox_rec_icon_default.png";
	/**
	 * Shown in place of the board image while progress is below 100; it has no pressed pair
	 * because RecommendUtils.getDrawable takes it alone.
	 */
	public static final String IMAGENAME_BOARD_DOWNLOADING = "punchbox_rec_board_downloading.png";
	/**
	 * Normal and pressed board images for the not-yet-downloaded state, set by the hasStartTag
	 * board method.
	 */
	public static final String IMAGENAME_BOARD_DOWNLOAD = "punchbox_rec_board_download.png";
	public static final String IMAGENAME_BOARD_DOWNLOAD_CLICK = "punchbox_rec_board_download_click.png";
	/**
	 * Board install pair, used once progress reaches 100 or a download is found.
	 */
	public static final String IMAGENAME_BOARD_INSTALL = "punchbox_rec_board_install.png";
	public static final String IMAGENAME_BOARD_INSTALL_CLICK = "punchbox_rec_board_install_click.png";
	/**
	 * Board open pair, used when hasStartTag is true.
	 */
	public static final String IMAGENAME_BOARD_OPEN = "punchbox_rec_board_open.png";
	public static final String IMAGENAME_BOARD_OPEN_CLICK = "punchbox_rec_board_open_click.png";
	public static final String IMAGENAME_BOARD_NO1 = "punchbox_rec_board_no1.png";
	public static final String IMAGENAME_BOARD_NO2 = "punchbox_rec_board_no2.png";
	public static final String IMAGENAME_BOARD_NO3 = "punchbox_rec_board_no3.png";
	/**
	 * Names ending in .9.png follow Android's nine-patch naming, whose stretchable borders let the
	 * image scale to the view.
	 */
	public static final String IMAGENAME_CARD_BACKGROUND = "punchbox_rec_card_bg.9.png";
	/**
	 * The 400DPI background has both a normal and a pressed name, unlike the plain card
	 * background.
	 */
	public static final String IMAGENAME_CARD_BACKGROUND_400DPI = "punchbox_rec_card_bg_400dpi.9.png";
	public static final String IMAGENAME_CARD_BACKGROUND_400DPI_CLICK = "punchbox_rec_card_bg_400dpi_click.9.png";
	public static final String IMAGENAME_COCO_LOGO = "punchbox_rec_coco.png";
	public static final String IMAGENAME_COCO_LOGO_DPI400 = "punchbox_rec_coco1.png";
	public static final String IMAGENAME_RIGHT_ARROW = "punchbox_rec_dpi_arrow.png";
	public static final String IMAGENAME_RIGHT_ARROW_HDPI = "punchbox_rec_hdpi_arrow.png";
	public static final String IMAGENAME_BACK_HDPI = "punchbox_rec_hdpi_back.png";
	public static final String IMAGENAME_BACK_HDPI_CLICK = "punchbox_rec_hdpi_back_click.png";
	public static final String IMAGENAME_BACK_NORMAL = "punchbox_rec_dpi_back.png";
	public static final String IMAGENAME_BACK_NORMAL_CLICK = "punchbox_rec_dpi_back_click.png";
	public static final String IMAGENAME_DOWNLOAD_PROGRESS = "punchbox_rec_download_progress.9.png";
	/**
	 * The common pairs back the plain TextView button: download, open and install, each with its
	 * pressed image.
	 */
	public static final String IMAGENAME_COMMON_DOWNLOAD = "punchbox_rec_download.9.png";
	public static final String IMAGENAME_COMMON_DOWNLOAD_CLICK = "punchbox_rec_download_click.9.png";
	public static final String IMAGENAME_COMMON_OPEN = "punchbox_rec_open.9.png";
	public static final String IMAGENAME_COMMON_OPEN_CLICK = "punchbox_rec_open_click.9.png";
	public static final String IMAGENAME_COMMON_INSTALL = "punchbox_rec_install.9.png";
	public static final String IMAGENAME_COMMON_INSTALL_CLICK = "punchbox_rec_install_click.9.png";
	public static final String IMAGENAME_DETAIL_FULLSCREEN_SELECT_INDICATOR = "punchbox_rec_fullscreen_selected_small.png";
	public static final String IMAGENAME_DETAIL_FULLSCREEN_UNSELECT_INDICATOR = "punchbox_rec_fullscreen_unselect_small.png";
	public static final String IMAGENAME_DETAIL_DOWNLOAD_BG = "punchbox_rec_detail_download_bg.9.png";
	public static final String IMAGENAME_DETAIL_DEFAULT = "punchbox_rec_detail_default.png";
	public static final String IMAGENAME_DETAIL_INDICATOR_DOWN = "punchbox_rec_detail_down_indicator.png";
	public static final String IMAGENAME_DETAIL_INDICATOR_UP = "punchbox_rec_detail_up_indicator.png";
	public static final String IMAGENAME_DETAIL_PRAISE = "punchbox_rec_detail_praise.png";
	public static final String IMAGENAME_DETAIL_UNPRAISE = "punchbox_rec_detail_unpraise.png";
	public static final String IMAGENAME_NODATA = "punchbox_rec_nodata.png";
	
	/**
	 * These labels are non-ASCII literals, so the source must be compiled with the encoding it is
	 * saved in, or they turn into garbled text.
	 */
	public static final String STRING_DOWNLOAD = "下载";
	public static final String STRING_DOWNLOAD_WAIT = "等待中";
	public static final String STRING_DOWNLOAD_CALCULATE="计算中";
	/**
	 * Holds two spaces rather than a word.
	 */
	public static final String STRING_DOWNLOAD_FOR_LIST = "  ";
	public static final String STRING_INSTALL = "安装";
	public static final String STRING_OPEN = "打开";
	public static final String STRING_MORE = "更多";
	public static final String STRING_HOT = "今日热门";
	public static final String STRING_LOAD_MORE = "加载更多数据";
	public static final String STRING_RECOMMEND = "精品推荐";
	public static final String STRING_DLCOUNT_SUFFIX = "次下载";
	public static final String STRING_LOADING = "加载中...";
	/**
	 * Used as a view tag by initdownloadText, not as visible text.
	 */
	public static final String STRING_START_TAG = "start";
	public static final String STRING_DETAIL_TITLE = "应用详情";
	public static final String STRING_DETAIL_DES = "应用描述";
	public static final String STRING_DETAIL_FOLD = "收起";
	public static final String STRING_DETAIL_EXPAND = "展开";
	public static final String STRING_DETAIL_DOWNLOAD = "极速下载";
	/**
	 * These two prefixes end in a full-width opening parenthesis that STRING_UNPRAISE_SUFFIX
	 * closes, so a value placed between them appears in parentheses.
	 */
	public static final String STRING_PRAISE = "喜欢（";
	public static final String STRING_UNPRAISE = "一般（";
	public static final String STRING_UNPRAISE_SUFFIX = "）";
	public static final String STRING_NODATA_TEXT = "数据加载失败";
	public static final String STRING_REFRESH_TEXT = "重新加载";
	public static final String STRING_NETWORK_ERROR = "当前网络不可用，请检查网络连接后重试";
	public static final String STRING_DATA_ERROR = "data error";
		
	/**
	 * Colors are packed ARGB ints; the leading FF makes each one fully opaque.
	 */
	public static final int COLOR_WHITE = 0xFFFFFFFF;
	/**
	 * Same value as COLOR_TABSTRIP_SELECTED and COLOR_PROGRESS_SECONDARY; the three are separate
	 * constants, so changing one leaves the others as they are.
	 */
	public static final int COLOR_GREEN = 0xFF3BAA24;
	public static final int COLOR_BACKGROUND = 0xFFE4E8EC;
	public static final int COLOR_BLACK = 0xFF000000;
	public static final int COLOR_TABSTRIP_UNDERLINE = 0xFFCDD0D4;
	/**
	 * Equal to COLOR_WHITE but kept separate.
	 */
	public static final int COLOR_TABSTRIP_BACKGROUND = 0xFFFFFFFF;
	public static final int COLOR_TABSTRIP_DIVIDER = 0xFFD8D8D8;
	public static final int COLOR_TABSTRIP_SELECTED = 0xFF3BAA24;
	public static final int COLOR_TABSTRIP_NORMAL = 0xFF2A2A2A;
	public static final int COLOR_COMMON_DIVIDER = 0xFFCED3D8;
	public static final int COLOR_TEXT_TOP = 0xFF3C3C3C;
	public static final int COLOR_TEXT_SECOND = 0xFFA3A3A3;
	public static final int COLOR_TEXT_THIRD = 0xFF787878;
	/**
	 * The open color is used as text color by the hasStartTag board method.
	 */
	public static final int COLOR_TEXT_OPEN = 0xFF00B7EE;
	/**
	 * Used both as text color on board views and as the background behind white text in the
	 * progress overload of notifyStatusChanged.
	 */
	public static final int COLOR_TEXT_INSTALL = 0xFFFFCE54;
	public static final int COLOR_HSVIEW_BG = 0xFFD5D5D5;
	public static final int COLOR_PROGRESS_BG = 0xFFCCCCCC;
	public static final int COLOR_PROGRESS_SECONDARY = 0xFF3BAA24;
	
	/**
	 * Sizes are plain ints with no unit attached; the unit is set by the code that applies them.
	 */
	public static final int FONT_TITLE_SIZE = 18;
	public static final int FONT_TOP_SIZE = 16;
	public static final int FONT_SECOND_SIZE = 14;
	public static final int FONT_THIRD_SIZE = 12;
	
	public static final int DIMEN_HDPI_BUTTON_WIDTH = 60;
	public static final int DIMEN_HDPI_BUTTON_HEIGHT = 26;
	public static final int DIMEN_DEFAULT_HORIZONTAL_PADDING = 6;
	public static final int DIMEN_DEFAULT_TITLE_HEIGHT = 48;
	public static final int DIMEN_DEFAULT_SUBTITLE_HEIGHT = 32;
	public static final int DIMEN_SEPERATOR_TEXT_MARGIN = 4;
	public static final int DIMEN_SUB_TITLE_IMAGE_WIDTH = 4;
	public static final int DIMEN_SUB_TITLE_IMAGE_HEIGHT = 16;
	public static final int DIMEN_SEPERATOR_WIDTH = 2;
	public static final int DIMEN_SEPERATOR_HEIGHT = 12;
	public static final int DIMEN_CUSTOM_LIST_FOOTER_HEIGHT = 32;
	public static final int DIMEN_CUSTOM_LIST_FOOTER_PADDING = 8;

	/**
	 * The logo box is 84 by 28, a 3:1 ratio.
	 */
	public static final int DIMEN_COCO_LOGO_WIDTH = 84;
	public static final int DIMEN_COCO_LOGO_HEIGHT = 28;
	public static final int DIMEN_RIGHT_ARROW_WIDTH = 10;
	public static final int DIMEN_RIGHT_ARROW_HEIGHT = 17;
	public static final int DIMEN_APP_ICON_SIZE = 80;
	public static final int DIMEN_APP_ICON_VERTICAL_PADDING = 8;
	public static final int DIMEN_BOARD_APP_ICON_SIZE = 64;
	public static final int DIMEN_BORAR_ITEM_HEIGHT = 80;
	public static final int DIMEN_BOARD_DOWNLOAD_BTN_HEIGHT = 24;
	public static final int DIMEN_BOARD_NOBG_WIDTH = 53;
	public static final int DIMEN_BOARD_NOBG_HEIGHT = 52;
	public static final int DIMEN_BACK_BTN_WIDTH = 90;
	public static final int DIMEN_BACK_BTN_HEIGHT = 73;
	public static final int DIMEN_DOWNLOAD_ICON_SIZE = 70;
	/**
	 * The phone thumbnail is 114 wide by 162 high; the pad pair below doubles both, to 228 by 324.
	 */
	public static final int DIMEN_THUMB_HEIGHT = 162;
	public static final int DIMEN_THUMB_WIDTH = 114;
	public static final int DIMEN_THUMB_HEIGHT_PAD = 324;
	public static final int DIMEN_THUMB_WIDTH_PAD = 228;
	/**
	 * DIMEN_HSVIEW_LAYOUT_HEIGHT of 170 exceeds DIMEN_THUMB_HEIGHT of 162 by 8, which is twice
	 * DIMEN_HSVIEW_MARGIN.
	 */
	public static final int DIMEN_HSVIEW_LAYOUT_HEIGHT = 170;
	public static final int DIMEN_HSVIEW_MARGIN = 4;
	public static final int DIMEN_PRAISE_HEIGHT = 48;
	public static final int DIMEN_REFRESH_BTN_WIDTH = 100;
	public static final int DIMEN_REFRESH_BTN_HEIGHT = 32;
	public static final int DIMEN_NODATA_IMAGE_WIDTH = 119;
	public static final int DIMEN_NODATA_IMAGE_HEIGHT = 84;
}
