package com.oblaro.academiaanantu.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.doku.sdkocov2.model.LayoutItems;
import com.github.clans.fab.FloatingActionMenu;
import com.oblaro.academiaanantu.Helpers.AcademiaApp;
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager;
import com.oblaro.academiaanantu.Modules.Dashboard.Models.CurrencyDto;
import com.oblaro.academiaanantu.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by every screen: logging and toasts, dialogs, keyboard and view state, permissions,
 * and the date conversions between the server's "yyyy-MM-dd" and the academia display format that
 * the login stores (SharedPrefrenceManager date and time formats).
 */
public class ProjectUtils {

    /** Date format the server reads and writes. */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    /** Used while the organisation has not sent its own formats yet. */
    private static final String DEFAULT_DATE_FORMAT = "dd-MM-yyyy";
    private static final String DEFAULT_TIME_FORMAT = "hh:mm a";

    private static final String[] CHARACTER_COLORS = {"#F44336", "#E91E63", "#9C27B0", "#673AB7",
            "#3F51B5", "#2196F3", "#009688", "#4CAF50", "#FF9800", "#795548"};

    // region Log and messages

    public static void showLog(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Dialog with an OK and a Cancel button. An empty title shows no title bar. */
    public static void showDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener positive,
                                  DialogInterface.OnClickListener negative, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positive)
                .setNegativeButton(android.R.string.cancel, negative)
                .setCancelable(cancelable)
                .show();
    }

    /** Dialog with an OK button only. */
    public static void showDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener positive, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positive)
                .setCancelable(cancelable)
                .show();
    }

    /** Yes/No confirmation dialog. */
    public static void showDialog2(Context context, String title, String message,
                                   DialogInterface.OnClickListener positive,
                                   DialogInterface.OnClickListener negative, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", positive)
                .setNegativeButton("No", negative)
                .setCancelable(cancelable)
                .show();
    }

    // endregion

    // region Strings

    /** null and "null" become "", anything else is trimmed. */
    public static String getCorrectedString(String value) {
        if (value == null || value.trim().equalsIgnoreCase("null")) {
            return "";
        }
        return value.trim();
    }

    /** First letter upper case, the rest unchanged. */
    public static String capitalize(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        return value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1);
    }

    public static String removeLastChar(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        return value.substring(0, value.length() - 1);
    }

    /** Removes every space typed into the field and keeps the cursor at the end. */
    public static void hideSpace(Editable editable, EditText editText) {
        String text = editable.toString();
        if (text.contains(" ")) {
            editText.setText(text.replace(" ", ""));
            editText.setSelection(editText.getText().length());
        }
    }

    /** Amount with thousands separators and two decimals, e.g. 12345.5 gives "12,345.50". */
    public static String getAmountWithComma(double amount) {
        return new DecimalFormat("#,##0.00").format(amount);
    }

    /** Background colour (#RRGGBB) for a user's initial; the same letter always gives the same colour. */
    public static String colorForCharacter(String character) {
        if (character == null || character.isEmpty()) {
            return CHARACTER_COLORS[0];
        }
        return CHARACTER_COLORS[Character.toUpperCase(character.charAt(0)) % CHARACTER_COLORS.length];
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** Digits only, with a length from min to max. */
    public static boolean isPhoneNumberValid(int min, int max, String number) {
        return number != null && TextUtils.isDigitsOnly(number)
                && number.length() >= min && number.length() <= max;
    }

    // endregion

    // region Dates

    /** The academia date format (a SimpleDateFormat pattern) stored at login. */
    public static String getAcademiaFormatDate(Context context) {
        String format = new SharedPrefrenceManager(context).getDateFormatFromKey();
        if (format == null || format.trim().isEmpty()) {
            format = DEFAULT_DATE_FORMAT;
        }
        return format;
    }

    private static String getAcademiaFormatTime(Context context) {
        String format = new SharedPrefrenceManager(context).getTimeFormatFromKey();
        if (format == null || format.trim().isEmpty()) {
            format = DEFAULT_TIME_FORMAT;
        }
        return format;
    }

    /** Epoch millis as a date in the academia format. */
    public static String getAcademiaFormatLongDate(Long time, Context context) {
        return new SimpleDateFormat(getAcademiaFormatDate(context), Locale.getDefault()).format(new Date(time));
    }

    /** Epoch millis as a time in the academia format. */
    public static String getAcademiaFormatLongTime(Long time, Context context) {
        return new SimpleDateFormat(getAcademiaFormatTime(context), Locale.getDefault()).format(new Date(time));
    }

    /** Epoch millis of the start of the given day; month counts from 0, as in Calendar and DatePicker. */
    public static long getLongDateFormat(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /** Converts text from one pattern to another; text that does not parse gives "". */
    public static String getDateFormatFromString(String inputPattern, String outputPattern, String text) {
        try {
            Date date = new SimpleDateFormat(inputPattern, Locale.getDefault()).parse(text);
            return new SimpleDateFormat(outputPattern, Locale.getDefault()).format(date);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /** Text in the given (academia) format to the server's yyyy-MM-dd. */
    public static String getDateFormat(String format, String text) {
        return convert(format, Locale.getDefault(), SERVER_DATE_FORMAT, Locale.ENGLISH, text);
    }

    /** yyyy-MM-dd to dd-MM-yyyy. */
    public static String getDateFormat2(String text) {
        return convert(SERVER_DATE_FORMAT, Locale.ENGLISH, "dd-MM-yyyy", Locale.ENGLISH, text);
    }

    /** yyyy-MM-dd to yyyy-MM. */
    public static String getDateFormat3(String text) {
        return convert(SERVER_DATE_FORMAT, Locale.ENGLISH, "yyyy-MM", Locale.ENGLISH, text);
    }

    /** Academia display text (in the format stored at login) to yyyy-MM-dd. */
    public static String getDateFormat4(String text) {
        return convert(getAcademiaFormatDate(AcademiaApp.instance), Locale.getDefault(),
                SERVER_DATE_FORMAT, Locale.ENGLISH, text);
    }

    /** yyyy-MM-dd to the academia display format. */
    public static String getDateFormat5(String text) {
        return convert(SERVER_DATE_FORMAT, Locale.ENGLISH,
                getAcademiaFormatDate(AcademiaApp.instance), Locale.getDefault(), text);
    }

    private static String convert(String inFormat, Locale inLocale, String outFormat, Locale outLocale, String text) {
        try {
            Date date = new SimpleDateFormat(inFormat, inLocale).parse(text);
            return new SimpleDateFormat(outFormat, outLocale).format(date);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /** Epoch millis as yyyy-MM, the month form the attendance calendar works in. */
    public static String getStringMonth(long time) {
        return new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).format(new Date(time));
    }

    /** Epoch millis as the server's yyyy-MM-dd. */
    public static String convertTimestampToDate2(long time) {
        return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).format(new Date(time));
    }

    /** Epoch millis as dd-MM-yyyy; 0 (no date) gives "". */
    public static String convertTimestampToDate3(long time) {
        if (time == 0) {
            return "";
        }
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date(time));
    }

    /** Today as dd-MM-yyyy. */
    public static String getCurrentDate() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
    }

    /**
     * True when the current month lies within the start and end months. Each value is read by its
     * leading yyyy-MM.
     */
    public static boolean CheckDates(String startDate, String endDate, String currentDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
        try {
            Date start = format.parse(startDate);
            Date end = format.parse(endDate);
            Date current = format.parse(currentDate);
            return !current.before(start) && !current.after(end);
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    /** 0 = ongoing, 1 = past, 2 = upcoming, measured against now. */
    public static int getEventStatus(long start, long end) {
        long now = System.currentTimeMillis();
        if (end < now) {
            return 1;
        }
        if (start > now) {
            return 2;
        }
        return 0;
    }

    /**
     * A copy of the events in which complete-day events run from the start of their first day to
     * the end of their last day, so they count as ongoing all day.
     */
    public static JSONArray correctEventArray(JSONArray events) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event == null) {
                continue;
            }
            try {
                JSONObject copy = new JSONObject(event.toString());
                if (copy.optBoolean("isCompleteDay")) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(copy.optLong("start_long"));
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    copy.put("start_long", calendar.getTimeInMillis());
                    calendar.setTimeInMillis(copy.optLong("end_long"));
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    calendar.set(Calendar.MILLISECOND, 999);
                    copy.put("end_long", calendar.getTimeInMillis());
                }
                result.put(copy);
            } catch (Exception e) {
                showLog("ProjectUtils", "" + e.getMessage());
            }
        }
        return result;
    }

    // endregion

    // region Views

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard2(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Disables the view for half a second so a double tap acts once. */
    public static void preventTwoClick(View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 500);
    }

    /** As preventTwoClick, for a full second. */
    public static void preventTwoClick2(View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 1000);
    }

    /** Enables or disables the button; a disabled one is drawn faded. */
    public static void enableButton(View button, boolean enable) {
        button.setEnabled(enable);
        button.setAlpha(enable ? 1f : 0.5f);
    }

    public static void buttonEnable(boolean enable, View button) {
        enableButton(button, enable);
    }

    /** Enabled with the dropdown background, or disabled with the plain one. */
    public static void disableSpinner2(Spinner spinner, boolean enable) {
        spinner.setEnabled(enable);
        spinner.setBackgroundResource(enable ? R.drawable.spinner_bg : R.drawable.spinner_bg_normal);
    }

    public static void disableSpinner(Spinner spinner) {
        disableSpinner2(spinner, false);
    }

    /** Disables the spinner and keeps its look, for a value that is shown but cannot be changed. */
    public static void disableSpinner3(Spinner spinner) {
        spinner.setEnabled(false);
        spinner.setClickable(false);
    }

    /** A spinner with one entry or none has nothing to choose, so it is disabled. */
    public static void spinnerModified(int size, Spinner spinner) {
        disableSpinner2(spinner, size > 1);
    }

    /**
     * Hides the floating button (or clans FloatingActionMenu) while the list scrolls down and shows
     * it again when it scrolls up. A view that is GONE stays gone.
     */
    public static void showHideFloating(RecyclerView recyclerView, View floating) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (floating instanceof FloatingActionMenu) {
                    FloatingActionMenu menu = (FloatingActionMenu) floating;
                    if (dy > 0) {
                        menu.hideMenuButton(true);
                    } else if (dy < 0) {
                        menu.showMenuButton(true);
                    }
                } else if (dy > 0 && floating.getVisibility() == View.VISIBLE) {
                    floating.setVisibility(View.INVISIBLE);
                } else if (dy < 0 && floating.getVisibility() == View.INVISIBLE) {
                    floating.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /** color is a colour resource id. */
    public static void changeStatusBarColorNew(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, color));
    }

    // endregion

    // region Files and documents

    /** 1 for an image (compressed before upload), 2 for a document (zipped), 0 for anything else. */
    public static int getExtensionType(String extension) {
        switch (extension.toLowerCase(Locale.ROOT)) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return 1;
            case "pdf":
            case "doc":
            case "docx":
            case "xls":
            case "xlsx":
            case "ppt":
            case "pptx":
            case "txt":
            case "rtf":
            case "csv":
                return 2;
            default:
                return 0;
        }
    }

    /** Icon for a file name or path, chosen by its extension. */
    public static int showDocIcon(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "pdf":
                return R.drawable.ic_doc_pdf;
            case "doc":
            case "docx":
            case "rtf":
            case "txt":
                return R.drawable.ic_doc_word;
            case "xls":
            case "xlsx":
            case "csv":
                return R.drawable.ic_doc_excel;
            case "ppt":
            case "pptx":
                return R.drawable.ic_doc_ppt;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return R.drawable.ic_doc_image;
            default:
                return R.drawable.ic_doc_other;
        }
    }

    /** The file's display name, or the Uri's path when the provider gives none. */
    public static String getRealFileName(Uri uri, Context context) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            showLog("ProjectUtils", "" + e.getMessage());
        }
        return String.valueOf(uri.getPath());
    }

    public static Bitmap uriToBitmap(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    // endregion

    // region Permissions and device

    public static boolean hasAndroid10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** True when every permission is granted; otherwise asks for the missing ones with requestCode. */
    public static boolean hasPermissionInManifest(Activity activity, int requestCode, String[] permissions) {
        String[] missing = missingPermissions(activity, permissions);
        if (missing.length == 0) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing, requestCode);
        return false;
    }

    /** As hasPermissionInManifest, asking through the fragment so its own result callback runs. */
    public static boolean hasPermissionInManifest2(Fragment fragment, int requestCode, String[] permissions) {
        String[] missing = missingPermissions(fragment.requireContext(), permissions);
        if (missing.length == 0) {
            return true;
        }
        fragment.requestPermissions(missing, requestCode);
        return false;
    }

    private static String[] missingPermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Shares the given text, followed by the app's store link. */
    public static void shareApp(Context context, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n"
                + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void openBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // endregion

    // region Currency and payment

    /** Symbol of the currency with this id in the cached list, or "" when it is not there. */
    public static String getCurrencySymbol(String currencyId, List<CurrencyDto> currencies) {
        for (CurrencyDto currency : currencies) {
            if (currency.getId().equals(currencyId)) {
                return Utils.getCurrencySymbol(currency.getCurrencyCode());
            }
        }
        return "";
    }

    /** Colours of the DOKU payment screen. */
    public static LayoutItems setLayout(Context context) {
        LayoutItems layoutItems = new LayoutItems();
        layoutItems.setToolbarColor("#1565C0");
        layoutItems.setToolbarTextColor("#FFFFFF");
        layoutItems.setBackgroundColor("#FFFFFF");
        layoutItems.setFontColor("#212121");
        layoutItems.setButtonTextColor("#FFFFFF");
        return layoutItems;
    }

    public static class Utils {

        /** Symbol for an ISO 4217 code, e.g. "USD" gives "$"; an unknown code is returned as it is. */
        public static String getCurrencySymbol(String currencyCode) {
            try {
                return Currency.getInstance(currencyCode).getSymbol();
            } catch (IllegalArgumentException e) {
                return currencyCode;
            }
        }
    }

    // endregion
}
