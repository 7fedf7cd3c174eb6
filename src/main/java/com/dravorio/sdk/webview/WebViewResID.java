/*
 * Resolves, by name and type, the layout, view, style, color, drawable and string resource IDs the
 * web view screens use, and keeps them in package-wide static fields. init must run before any
 * field is read, because until then every field is zero. A name the hosting app does not define
 * also yields zero, since getIdentifier returns 0 when nothing matches.
 */
package com.dravorio.sdk.webview;

import android.content.Context;

/**
 * The web view's resources, looked up by name in the app that ships them.
 */
class WebViewResID {
    static int layout_webview_activity;
    static int layout_webview_sheet_dialog;
    static int layout_webview_sheet_grid_item;
    static int sheet_grid_view;
    static int sheet_cancel_button;
    static int sheet_grid_item_image;
    static int sheet_grid_item_text;
    static int style_sheet_dialog_theme;
    static int style_sheet_dialog_animation;
    static int color_sheet_dialog_background;
    static int drawable_webview_btn_refresh;
    static int drawable_webview_btn_stop;
    static int drawable_share_to_facebook;
    static int drawable_open_by_browser;
    static int str_share_to_facebook;
    static int str_open_by_browser;

    /**
     * Every field is looked up again on each call, so calling init twice is harmless, and the
     * fields reflect the context passed last.
     */
    static void init(Context context) {
        layout_webview_activity = id(context, "pz_webview_activity", "layout");
        layout_webview_sheet_dialog = id(context, "pz_webview_sheet_dialog", "layout");
        layout_webview_sheet_grid_item = id(context, "pz_webview_sheet_grid_item", "layout");
        sheet_grid_view = id(context, "sheet_grid_view", "id");
        sheet_cancel_button = id(context, "sheet_cancel_button", "id");
        sheet_grid_item_image = id(context, "sheet_grid_item_image", "id");
        sheet_grid_item_text = id(context, "sheet_grid_item_text", "id");
        style_sheet_dialog_theme = id(context, "PZSheetDialogTheme", "style");
        style_sheet_dialog_animation = id(context, "PZSheetDialogAnimation", "style");
        color_sheet_dialog_background = id(context, "pz_sheet_dialog_background", "color");
        drawable_webview_btn_refresh = id(context, "pz_webview_btn_refresh", "drawable");
        drawable_webview_btn_stop = id(context, "pz_webview_btn_stop", "drawable");
        drawable_share_to_facebook = id(context, "pz_share_to_facebook", "drawable");
        drawable_open_by_browser = id(context, "pz_open_by_browser", "drawable");
        // The same name is used here for a drawable and a string; the type argument keeps the two
        // lookups apart.
        str_share_to_facebook = id(context, "pz_share_to_facebook", "string");
        str_open_by_browser = id(context, "pz_open_by_browser", "string");
    }

    /**
     * Only the context's own package is searched, so every name must be defined in the app that
     * hosts the SDK.
     */
    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
