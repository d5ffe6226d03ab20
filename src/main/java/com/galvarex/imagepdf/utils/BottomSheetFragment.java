/*
 * Shows a bottom sheet where the user names a PDF, picks image quality and page orientation, and
 * can switch on a password and a margin before conversion. onCreate sets the sheet theme,
 * onCreateDialog styles the window, and onCreateView inflates the layout and hands off to
 * initView. initView binds each widget, loads an ad, fills in a timestamped default name and
 * routes taps to the single onClick switch. Quality and orientation are kept as small integer
 * codes in PreferencesManager, and the two popup menus read and write those codes directly. The
 * convert button runs convertToPdf, which checks the name, the target file and the password, then
 * goes through setCreatePdf to dismiss the sheet and report the choices to the OnCreatePdf
 * listener.
 */
package com.galvarex.imagepdf.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galvarex.imagepdf.R;
import com.galvarex.imagepdf.ads.AdmobAdManager;
import com.galvarex.imagepdf.oncliclk.OnCreatePdf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lint's ValidFragment check is suppressed because of the constructor that takes a listener; the
 * sheet is a BottomSheetDialogFragment that is also the click listener for its own widgets.
 */
@SuppressLint("ValidFragment")
public class BottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Receives the final choices; it stays null when the no-argument constructor is used, and then
     * setCreatePdf only dismisses the sheet.
     */
    private OnCreatePdf listner;

    private CardView btn_convert;
    private CardView btn_cancel;
    private ImageView img_check_pass;
    private ImageView img_margin;
    private ImageView img_show_hide_pass;
    private EditText edt_pass;
    private EditText edt_name;
    private LinearLayout lout_pass;
    private LinearLayout lout_orientation;
    LinearLayout lout_quality;
    private TextView txt_quality;
    private ImageView ic_close;
    private TextView txt_orientation;
    private FrameLayout admob_banner;
    /**
     * Quality code: 1 Low, 2 Medium, 3 High, 4 Original. It is refreshed from preferences in
     * initView and openQualtyMenu, not by taps on the menu rows.
     */
    private int imageQuality = 0;
    /**
     * Orientation code: 1 Auto, 2 Portrait, 3 Landscape, refreshed the same way as imageQuality.
     */
    private int orientation = 0;
    /**
     * The three switch flags start false on every new instance, so unlike quality and orientation
     * they are not remembered between openings.
     */
    private boolean isPasswordCheck = false;
    private boolean isMarginCheck = false;
    private boolean isPassShow = false;

    /**
     * Root of the inflated layout; it is set in onCreateView before initView looks up widgets
     * inside it.
     */
    private View view;

    private AdmobAdManager admobAdManager;

    /**
     * Android recreates fragments through this no-argument constructor, so a recreated sheet has
     * no listener.
     */
    public BottomSheetFragment() {
    }

    public BottomSheetFragment(OnCreatePdf listner) {
        this.listner = listner;
    }

    /**
     * Used wherever a Context or the host window is needed; it has a value only while the fragment
     * is attached to an activity.
     */
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the sheet is destroyed and asks the host activity's window to keep the soft
        // keyboard hidden, since the sheet's text fields may have opened it.
        getLifecycleActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window styling applies only on API 23 and later, where LayerDrawable.setLayerInsetTop
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window w = dialog.getWindow();
            if (w != null) {
                DisplayMetrics dm = new DisplayMetrics();
                w.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Two layers are built: an outer rectangle with no color set and an inner white
                // rectangle.
                GradientDrawable outerRectangle = new GradientDrawable();

                GradientDrawable innerRectangle = new GradientDrawable();
                innerRectangle.setShape(GradientDrawable.RECTANGLE);
                innerRectangle.setColor(getResources().getColor(R.color.white));

                Drawable[] layers = new Drawable[]{outerRectangle, innerRectangle};
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Insets the white layer from the top by the full display height in pixels; on
                    // a window no taller than the display this pushes it past the bottom edge, so
                    // only the outer layer falls inside the window.
                    layerDrawable.setLayerInsetTop(1, dm.heightPixels);
                }
                w.setBackgroundDrawable(layerDrawable);
            }
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment reads the style when it builds the dialog, so setStyle has to run here in
        // onCreate, before onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_convert_pdf, container, false);
        // The ad manager must exist before initView runs, because initView uses it to load the
        // banner.
        admobAdManager = new AdmobAdManager();
        initView();
        return view;
    }

    private void initView() {
        btn_convert = view.findViewById(R.id.btn_convert);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        img_check_pass = view.findViewById(R.id.img_check_pass);
        img_margin = view.findViewById(R.id.img_margin);
        ic_close = view.findViewById(R.id.ic_close);
        img_show_hide_pass = view.findViewById(R.id.img_show_hide_pass);
        edt_name = view.findViewById(R.id.edt_name);
        lout_pass = view.findViewById(R.id.lout_pass);
        edt_pass = view.findViewById(R.id.edt_pass);
        lout_quality = view.findViewById(R.id.lout_quality);
        txt_quality = view.findViewById(R.id.txt_quality);
        lout_orientation = view.findViewById(R.id.lout_orientation);
        txt_orientation = view.findViewById(R.id.txt_orientation);

        admob_banner = view.findViewById(R.id.admob_banner);

        // This runs on every view creation, so each opening of the sheet starts a new ad load.
        admobAdManager.LoadNativeAd(getContext(), admob_banner, false, false, null);

        // When nothing has been saved yet, PreferencesManager returns the defaults 4 (Original)
        // and 1 (Auto).
        imageQuality = PreferencesManager.getImageQuality(getLifecycleActivity());
        orientation = PreferencesManager.getOrientation(getLifecycleActivity());

        // The pattern gives eight date digits, a space, then hours, minutes and seconds joined by
        // dots, so names made in different seconds differ.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH.mm.ss");
        Date date = new Date();
        String strDate = sdf.format(date);

        // The default name is the app name, a space and the stamp, with no extension; convertToPdf
        // appends .pdf later.
        edt_name.setText(getLifecycleActivity().getResources().getString(R.string.app_name) + " " + strDate);

        // setText above ran before the watcher was attached, so the clear icon's visibility is set
        // by hand here to match the non-empty default name.
        ic_close.setVisibility(View.VISIBLE);

        // A code outside 1 to 4 leaves the label with whatever text the layout gives it.
        if (imageQuality == 1) {
            txt_quality.setText("Low");
        } else if (imageQuality == 2) {
            txt_quality.setText("Medium");
        } else if (imageQuality == 3) {
            txt_quality.setText("High");
        } else if (imageQuality == 4) {
            txt_quality.setText("Original");
        }

        // Same mapping for orientation; a code outside 1 to 3 leaves the layout's own text.
        if (orientation == 1) {
            txt_orientation.setText("Auto");
        } else if (orientation == 2) {
            txt_orientation.setText("Portrait");
        } else if (orientation == 3) {
            txt_orientation.setText("Landscape");
        }

        edt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while there is text to clear; a clear done through
                // ic_close also lands here and hides the icon.
                if (s.length() == 0) {
                    ic_close.setVisibility(View.GONE);
                } else
                    ic_close.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // All eight widgets route to the same onClick switch; the method references below behave
        // the same as passing this.
        img_check_pass.setOnClickListener(this);
        img_margin.setOnClickListener(this);
        img_show_hide_pass.setOnClickListener(this);
        btn_convert.setOnClickListener(this);
        btn_cancel.setOnClickListener(this::onClick);
        lout_quality.setOnClickListener(this::onClick);
        lout_orientation.setOnClickListener(this::onClick);
        ic_close.setOnClickListener(this::onClick);


    }

    /**
     * Dismisses first and then reports to the listener if there is one; the last two arguments are
     * always the fixed values 1 and 1.
     */
    public void setCreatePdf(String name, boolean isPass, String pass, boolean isMargin) {
        dismiss();
        if (listner != null) {
            listner.OnCreatePdf(name, isPass, pass, isMargin, 1, 1);
        }
    }

    /**
     * Builds a popup of the four quality rows, highlights the saved row, and lets a tap store a
     * new code.
     */
    public void openQualtyMenu() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getLifecycleActivity()
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.menu_quality, null);
        // Created with lout_quality as its content and WRAP_CONTENT size; setContentView further
        // down swaps in the inflated menu before the popup is shown.
        final PopupWindow popupWindow = new PopupWindow(
                lout_quality,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // The saved code is read again because the row taps below write preferences but never
        // update this field.
        imageQuality = PreferencesManager.getImageQuality(getLifecycleActivity());

        LinearLayout lout_lowQualty = popupView.findViewById(R.id.lout_menu_low);
        LinearLayout lout_mediumQualty = popupView.findViewById(R.id.lout_menu_medium);
        LinearLayout lout_highQualty = popupView.findViewById(R.id.lout_menu_high);
        LinearLayout lout_originalQualty = popupView.findViewById(R.id.lout_menu_original);

        // Every row is reset to white first so that at most one row carries the selection color.
        lout_lowQualty.setBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.white));
        lout_mediumQualty.setBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.white));
        lout_highQualty.setBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.white));
        lout_originalQualty.setBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.white));

        if (imageQuality == 1) {
            lout_lowQualty.setBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.menu_select_color));
        } else if (imageQuality == 2) {
            lout_mediumQualty.setBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.menu_select_color));
        } else if (imageQuality == 3) {
            lout_highQualty.setBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.menu_select_color));
        } else if (imageQuality == 4) {
            lout_originalQualty.setBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.menu_select_color));
        }


        // Each row sets the label, saves its code and closes the popup; the saved code is what
        // initView and the next menu opening read.
        lout_lowQualty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_quality.setText("Low");
                PreferencesManager.saveImageQuality(getLifecycleActivity(), 1);
                popupWindow.dismiss();
            }
        });
        lout_mediumQualty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_quality.setText("Medium");
                PreferencesManager.saveImageQuality(getLifecycleActivity(), 2);
                popupWindow.dismiss();
            }
        });

        lout_highQualty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_quality.setText("High");
                PreferencesManager.saveImageQuality(getLifecycleActivity(), 3);
                popupWindow.dismiss();
            }
        });

        lout_originalQualty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_quality.setText("Original");
                PreferencesManager.saveImageQuality(getLifecycleActivity(), 4);
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getLifecycleActivity(), R.drawable.transperent_bg));
        popupWindow.setContentView(popupView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(20.0f);
        }
        // convertPxToDp treats 90 and 80 as dp, so at density 2.0 the offsets from the bottom-end
        // corner are 180 and 160 pixels.
        popupWindow.showAtLocation(lout_quality, Gravity.END | Gravity.BOTTOM, convertPxToDp(90), convertPxToDp(80));
        popupWindow.showAsDropDown(lout_quality);
    }

    /**
     * Same pattern as openQualtyMenu for the three orientation rows, with codes 1 Auto, 2 Portrait
     * and 3 Landscape.
     */
    public void openOrientationMenu() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getLifecycleActivity()
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.menu_orientation, null);
        final PopupWindow popupWindow = new PopupWindow(
                lout_quality,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Read again for the same reason as in openQualtyMenu: the row taps update only
        // preferences and the label.
        orientation = PreferencesManager.getOrientation(getLifecycleActivity());

        LinearLayout lout_Auto = popupView.findViewById(R.id.lout_menu_Auto);
        LinearLayout lout_Potrait = popupView.findViewById(R.id.lout_menu_Portrait);
        LinearLayout lout_Landscape = popupView.findViewById(R.id.lout_menu_Landscape);

        lout_Auto.setBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.white));
        lout_Potrait.setBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.white));
        lout_Landscape.setBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.white));

        if (orientation == 1) {
            lout_Auto.setBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.menu_select_color));
        } else if (orientation == 2) {
            lout_Potrait.setBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.menu_select_color));
        } else if (orientation == 3) {
            lout_Landscape.setBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.menu_select_color));
        }


        lout_Auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_orientation.setText("Auto");
                PreferencesManager.saveOrientation(getLifecycleActivity(), 1);
                popupWindow.dismiss();
            }
        });
        lout_Potrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_orientation.setText("Portrait");
                PreferencesManager.saveOrientation(getLifecycleActivity(), 2);
                popupWindow.dismiss();
            }
        });

        lout_Landscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_orientation.setText("Landscape");
                PreferencesManager.saveOrientation(getLifecycleActivity(), 3);
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getLifecycleActivity(), R.drawable.transperent_bg));
        popupWindow.setContentView(popupView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(20.0f);
        }
        // The horizontal offset here is 70 dp against 90 dp in the quality menu; the vertical
        // offset is the same 80 dp.
        popupWindow.showAtLocation(lout_quality, Gravity.END | Gravity.BOTTOM, convertPxToDp(70), convertPxToDp(80));
        popupWindow.showAsDropDown(lout_quality);
    }

    /**
     * applyDimension with COMPLEX_UNIT_DIP takes the argument as dp and returns pixels scaled by
     * display density, and the int cast drops the fraction; for example, 70 at density 2.75 gives
     * 192.5, returned as 192.
     */
    private int convertPxToDp(int px) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getResources().getDisplayMetrics());
    }

    private void convertToPdf() {
        // The trimmed text is checked, so a name of only spaces is refused as empty.
        if (!edt_name.getText().toString().trim().isEmpty()) {
            String pdf_path_name;
            // The check is case-sensitive, so a name ending in .PDF still gets .pdf added. The
            // untrimmed text is used, so leading or trailing spaces stay in the file name.
            if (edt_name.getText().toString().endsWith(".pdf")) {
                pdf_path_name = edt_name.getText().toString();
            } else {
                pdf_path_name = edt_name.getText().toString() + ".pdf";
            }
            // The target folder is an app-named subfolder of Downloads on external storage,
            // created along with any missing parents when it is absent.
            File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + getString(R.string.app_name));
            if (!file.exists()) {
                file.mkdirs();
            }
            // The full path is used only to refuse a name that is already taken; the listener
            // receives only the bare file name.
            File pdfPath = new File(file.getPath() + "/" + pdf_path_name);
            if (!pdfPath.exists()) {
                // The trimmed password is what gets passed on and what the check below tests, so a
                // password of only spaces is refused as empty.
                String pass = edt_pass.getText().toString().trim();
                // With the password switch off, the trimmed password text is still passed along.
                // It may hold text typed before the switch was turned off, because hiding
                // lout_pass does not clear edt_pass.
                if (!isPasswordCheck) {
                    setCreatePdf(pdf_path_name, isPasswordCheck, pass, isMarginCheck);
                } else {
                    if (!pass.isEmpty()) {
                        setCreatePdf(pdf_path_name, isPasswordCheck, pass, isMarginCheck);
                    } else {
                        Toast.makeText(getLifecycleActivity(), "Please enter password!", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // No failed check dismisses the sheet, so it stays open with the user's input for
                // another try.
                Toast.makeText(getLifecycleActivity(), "This file already exists", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getLifecycleActivity(), "Pdf name can't be empty.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        // Switching on view ids compiles only because R.id values are constants in this module.
        switch (v.getId()) {
            case R.id.img_check_pass:
                // Password switch: hiding lout_pass keeps any typed password, and the icon swap
                // follows the flag.
                if (isPasswordCheck) {
                    lout_pass.setVisibility(View.GONE);
                    isPasswordCheck = false;
                    img_check_pass.setImageResource(R.drawable.ic_check_circle);
                } else {
                    isPasswordCheck = true;
                    lout_pass.setVisibility(View.VISIBLE);
                    img_check_pass.setImageResource(R.drawable.ic_check_circle_selected);
                }
                break;
            case R.id.img_margin:
                // The margin switch only flips the flag and its icon; the flag reaches the
                // listener as the isMargin argument.
                if (isMarginCheck) {
                    isMarginCheck = false;
                    img_margin.setImageResource(R.drawable.ic_check_circle);
                } else {
                    isMarginCheck = true;
                    img_margin.setImageResource(R.drawable.ic_check_circle_selected);
                }
                break;
            case R.id.img_show_hide_pass:
                // HideReturnsTransformationMethod shows the password as plain text and
                // PasswordTransformationMethod masks it; the icon shows which state is current.
                if (isPassShow) {
                    isPassShow = false;
                    edt_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    img_show_hide_pass.setImageResource(R.drawable.ic_hide_pass);
                } else {
                    isPassShow = true;
                    edt_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    img_show_hide_pass.setImageResource(R.drawable.ic_show_pass);
                }
                break;
            case R.id.btn_convert:
                convertToPdf();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.lout_quality:
                openQualtyMenu();
                break;
            case R.id.lout_orientation:
                openOrientationMenu();
                break;
            case R.id.ic_close:
                // Clearing the editable fires the text watcher, which then hides this close icon.
                edt_name.getText().clear();
                break;
        }
    }


}
