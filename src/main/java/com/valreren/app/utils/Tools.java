/*
 * Static helpers for an Android app. They tint image views and drawables, colour a view from an
 * item's own colour or its category's colour, and hide or show the soft keyboard. They also show
 * debug toasts and log errors when the app context's debug flag is on, wipe session data when a
 * session expires, render HTML into linked TextViews, and crop bitmaps to ovals. Methods that call
 * ValrerenContext.getInstance() need that singleton set up first. The class has no fields, so
 * calls share no state.
 */
package com.valreren.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.activity.SplashAppActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.Category;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.utils.algorithm.Md5;

import java.io.InputStream;
import java.util.Scanner;

import net.sf.junidecode.Junidecode;

public class Tools {

	public static void applyColor(ImageView iv, int color){

		if(iv == null || iv.getDrawable() == null){
			return;
		}

		Drawable buttonDrawable =  iv.getDrawable();
		// mutate() gives this drawable its own state, so the filter does not tint other views that
		// share the same resource. MULTIPLY scales each channel by the colour: white areas take
		// the colour and black stays black.
		buttonDrawable = buttonDrawable.mutate();
		buttonDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		iv.setImageDrawable(buttonDrawable);

	}


	public static void applyColorCategory(View v, Categorizable categorizable){

        // The item's own colour wins. Only when it is null or empty is the category looked up by
        // id. For example, colour "" with category "c1" stored as "#FF0000" gives a red
        // background.
        String color = categorizable.getColor();

        if (color == null || color.equals("")) {
            String categoryId = categorizable.getCategory();
            String colorById = null;
            if (categoryId != null && !categoryId.equals("")) {
                Category category = ValrerenContext.getInstance().getDatabaseManager()
                        .getCategoryRepository().findOneById(categoryId);
                if (category != null
                        && category.color != null
                        && !category.color.equals("")) {
                    colorById = category.color;
                }
            }
            // colorById stays null when the category id is empty, the category is not found, or
            // its colour is empty, and that leads to the transparent branch below.
            color = colorById;
        }

        // Color.parseColor throws on a malformed string. With no colour found, the background
        // becomes fully transparent.
        if (color != null) {
            v.setBackgroundColor(Color.parseColor(color));
        } else {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
	}


	public static void applyColor(Drawable buttonDrawable, int color){
		// Unlike the ImageView overload, this neither null-checks nor mutates the drawable, so the
		// filter lands on whatever state it shares.
		buttonDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	public static void removeColor(ImageView iv){
		// The view must hold a drawable, because getDrawable() is dereferenced without a check.
		Drawable buttonDrawable =  iv.getDrawable();
		buttonDrawable.clearColorFilter();
	}

	public static void closekeyboard(Activity a){
		View v = a.getCurrentFocus();
		// The keyboard is closed only when the focused view is an EditText. Any other focus, or
		// none, does nothing.
		if (v instanceof EditText) {
			closekeyboard(a.getApplicationContext(), (EditText)v);
		}
	}

	public static void closekeyboard(Context ctx, EditText editText){

		if (ctx != null) {
			// Seteamos el foco a null para que no vuelva automáticamente a
			// abrirse el teclado
			editText.clearFocus();

			InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

			// The edit text's window token picks which window's input is hidden. Flag 0 passes no
			// extra hide options.
			inputManager.hideSoftInputFromWindow(editText
					.getWindowToken(), 0);
		}
	}

	public static void openKeyboard(Context ctx, EditText editText) {

		if (ctx != null) {
			InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void systemMessage(Context ctx, String msg){
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static void debugMessage(Context ctx, String msg){
		// The toast shows only in debug mode. Its logMessage call currently has no effect because
		// that method's body is empty.
		if(ValrerenContext.getInstance().isDebugMode()){
			String debugMsg = "[debug] "+msg;
			Toast.makeText(ctx, debugMsg, Toast.LENGTH_SHORT).show();
			logMessage(msg);
		}
	}

	public static void logMessage(String msg){
		// Logging of plain messages is disabled
	}

	public static void logErrorMessage(String msg){
		// The null check matters because logExceptionMessage passes e.getMessage(), which can be
		// null.
		if(ValrerenContext.getInstance().isDebugMode() && msg != null){
			Log.e("VALREREN_LOG_MESSAGE", msg);
		}
	}

	public static void logExceptionMessage(Exception e){
		// The stack trace is printed whatever the debug mode. Only the two Log.e lines depend on
		// the flag.
		e.printStackTrace();
		logErrorMessage("-------------- EXCEPTION ----------------");
		logErrorMessage(e.getMessage());
	}

	public static void debugErrorMessage(Context ctx, String msg){
		if(ValrerenContext.getInstance().isDebugMode()){

			String errorMsg = "[debug] "+msg;
			Toast.makeText(ctx, errorMsg, Toast.LENGTH_LONG).show();

			logErrorMessage(msg);
		}
	}

	/**
	 * Get number of words given a string
	 * @param text
	 * @return
	 */
	public static int getNumWords(String text){
		// Trimming first stops leading whitespace from producing an empty first token. For
		// example, "  a  b " becomes "a  b", which splits to two words. Blank input returns 0, and
		// null throws.
		text = text.trim();
		return text.isEmpty() ? 0 : text.split("\\s+").length;
	}


	public static void sessionExpired(ValrerenContext valrerenContext, Context context){
        UserManager user_manager = valrerenContext.getUserManager();
        // Cleanup runs only for a logged-in user. It removes the user, API token, message threads
        // and messages, plus all events and the current event in multi-event mode. All of this
        // happens before the dialog, so the data is gone even if OK is never tapped.
        if(user_manager.getUser().getLogged()){
        	user_manager.deleteUser();
            valrerenContext.getApiManager().deleteToken();
            valrerenContext.getDatabaseManager().getMessageThreadRepository().deleteAll();
            if(valrerenContext.isMultiEvent()) {
                valrerenContext.getDatabaseManager().getAppEventRepository().deleteAll();
                valrerenContext.setCurrentAppEvent(null);
            }
            valrerenContext.getDatabaseManager().getMessageRepository().deleteAll();
        	UITools.alertUser(context, context.getString(R.string.session_expired_error), true ,new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
            		Intent splashIntent = new Intent(context, SplashAppActivity.class);
					// NEW_TASK allows starting from a non-activity context. Together with
					// CLEAR_TASK it replaces the whole back stack with the splash screen, which
					// receives EXIT=true.
					splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					splashIntent.putExtra("EXIT", true);
            		context.startActivity(splashIntent);
            	}
            }, null, context.getString(R.string.ok));
        }
    }

	public static boolean existConnection(Context context) {
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    // This is true whenever the system reports an active network. The network's connected
	    // state is not checked.
	    return networkInfo != null;
	}


	/**
	 * @Deprecated use {@code UiUtils.dpToPx(context, dp)}
	 */
    @Deprecated
	public static int dpToPx(final Context context, final int dp) {
		return UiUtils.dpToPx(context, dp);
	}


	public static String wordFirstCap(String str) {

		// The split is on single spaces, so runs of spaces give empty tokens that are skipped.
		// Only the first letter is raised. For example, "  hello   world " becomes
		// ["hello","","","world"] and then "Hello World".
		String[] stringArray = str.trim().split(" ");
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < stringArray.length; i++) {
			if (stringArray[i].trim().length() > 0) {
				String newWord = Character.toUpperCase(stringArray[i].trim().charAt(0)) + stringArray[i].trim().substring(1);
				sb.append(newWord);
				if (i < stringArray.length - 1) {
					sb.append(' ');
				}
			}
		}

		return sb.toString();
	}

	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		// The result is null when the extension has no registered MIME type.
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	public static String convertStreamToString(InputStream is) {
		// "\\A" matches only the start of input, so next() returns the whole stream as one token.
		// An empty stream gives "".
		Scanner s = new Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/**
	 * Populate a textview with HTML format
	 * converting the link URL to SPAN links
	 *
	 * @param tv
	 * @param source
	 */
	public static void populateFromHTML(TextView tv, String source) {
		// A null source leaves the TextView's current text untouched.
		if (source == null) {
			return;
		}
		Tools.populateFromHTML(tv, source, null);
	}

	/**
	 * Populate a textview with HTML format
	 * converting the link URL to SPAN links
	 * the params header is similar to "source by:" in twitter
	 *
	 * @param tv
	 * @param source
	 * @param header
	 */
	public static void populateFromHTML(TextView tv, String source, String header) {
		tv.setText(linkifyHtml(source, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES, header));
		tv.setLinkTextColor(Color.parseColor(ColorFaker.link_color()));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public static Spannable linkifyHtml(String html, int linkifyMask, String header) {
		SpannableStringBuilder text = (SpannableStringBuilder) Html.fromHtml(html);
		// Links from the HTML are captured before Linkify runs, because Linkify.addLinks drops
		// existing URLSpans when it adds its own. They are restored afterwards.
		URLSpan[] current = text.getSpans(0, text.length(), URLSpan.class);

		// set the header if not null
		if (header != null) {
			SpannableStringBuilder result = new SpannableStringBuilder();
			result.append(header).append(text);
			text = result;
		}

		// to avoid extra space at the end
		if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
			text.replace(text.length() - 1, text.length(), "");
		}

		SpannableString buffer = new SpannableString(text);
		Linkify.addLinks(buffer, linkifyMask);

		for (URLSpan span : current) {
			// Start and end are read from text as it stands now, after the header and newline
			// edits, not from the original parse.
			int end = text.getSpanEnd(span);
			int start = text.getSpanStart(span);
			buffer.setSpan(span, start, end, 0);
		}
		return buffer;
	}

	public static String createSearchField(String... fields){
		String search = "";
		// Each non-null field is transliterated to ASCII and appended with no separator. For
		// example, ("Café", null, "Bar") gives "CafeBar". No arguments give "".
		for(String field:fields){
			if(field != null){
				search+=Junidecode.unidecode(field);
			}
		}
		return search;
	}

    public static int getIconResourceByType(Context context, String type){
        // The drawable is found by name at runtime. For example, type "twitter" looks up
        // widgets_social_twitter, and getIdentifier returns 0 when no such resource exists.
        String tmpIconName = "widgets_social_" + type;
        int resourceId = context.getResources().getIdentifier(tmpIconName, "drawable", context.getPackageName());

        /** Fallback for undefined social networks (e.g.: Google+, TripAdvisor, Foursquare, etc) **/
        if(resourceId== 0){
            resourceId = R.drawable.widgets_social_default;
        }
        return resourceId;
    }

    public static final String md5(String cadena){
        return Md5.md5(cadena);
    }

    public static Bitmap getRoundedBitmap(Bitmap bitmap, Integer border_color){

        // Red only serves as an opaque mask for the oval and never appears in the result.
        final int color = Color.RED;

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The opaque oval drawn on a transparent canvas defines the shape. Non-square bitmaps give
        // an ellipse rather than a circle.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the oval already has alpha, so the image is
        // clipped to the oval.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);




        if(border_color != null) {
            final Paint borderPaint = new Paint();
            final Rect borderRect = new Rect(0, 0, width, height);
            final RectF borderRectF = new RectF(borderRect);

            borderPaint.setAntiAlias(true);
            borderPaint.setColor(border_color);
            borderPaint.setStyle(Paint.Style.STROKE);
            // With SRC_IN the 5px stroke, centred on the bitmap edge, shows only where the clipped
            // image already has alpha. That is the inner half of the stroke.
            borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            borderPaint.setStrokeWidth(5);

            canvas.drawOval(borderRectF, borderPaint);
        }

        // The input bitmap is recycled, so callers must not draw or reuse it after this call.
        bitmap.recycle();
        return output;
    }
}
