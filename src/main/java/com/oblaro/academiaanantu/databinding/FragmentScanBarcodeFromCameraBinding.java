/*
 * Binds the camera barcode-scanning screen: a RelativeLayout root holding a CodeScannerView, a
 * footer, and flash and scan-from-file containers, each with an icon and a label. inflate
 * delegates to bind. bind resolves all eight children in the order listed and builds the binding
 * only if none is missing; otherwise it throws naming the first missing id. Every field is final,
 * so each view reference stays fixed for the binding's lifetime.
 */
package com.oblaro.academiaanantu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.budiyev.android.codescanner.CodeScannerView;
import com.oblaro.academiaanantu.R;

public final class FragmentScanBarcodeFromCameraBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot(), which returns it typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageViewFlash;

  @NonNull
  public final ImageView imageViewScanFromFile;

  @NonNull
  public final LinearLayout layoutFlashContainer;

  @NonNull
  public final LinearLayout layoutFooter;

  @NonNull
  public final LinearLayout layoutScanFromFileContainer;

  /**
   * The scanner view is handed out as is; any camera or decoder setup on it is up to the caller.
   */
  @NonNull
  public final CodeScannerView scannerView;

  @NonNull
  public final TextView textViewFlash;

  @NonNull
  public final TextView textViewScanFromFile;

  private FragmentScanBarcodeFromCameraBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageViewFlash, @NonNull ImageView imageViewScanFromFile,
      @NonNull LinearLayout layoutFlashContainer, @NonNull LinearLayout layoutFooter,
      @NonNull LinearLayout layoutScanFromFileContainer, @NonNull CodeScannerView scannerView,
      @NonNull TextView textViewFlash, @NonNull TextView textViewScanFromFile) {
    this.rootView = rootView;
    this.imageViewFlash = imageViewFlash;
    this.imageViewScanFromFile = imageViewScanFromFile;
    this.layoutFlashContainer = layoutFlashContainer;
    this.layoutFooter = layoutFooter;
    this.layoutScanFromFileContainer = layoutScanFromFileContainer;
    this.scannerView = scannerView;
    this.textViewFlash = textViewFlash;
    this.textViewScanFromFile = textViewScanFromFile;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanBarcodeFromCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: with no parent, the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanBarcodeFromCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching happens below, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_scan_barcode_from_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanBarcodeFromCameraBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Lookups run top to bottom. If, say, both layoutFooter and scannerView are missing, the
    // exception names layoutFooter because it is checked first.
    missingId: {
      id = R.id.imageViewFlash;
      ImageView imageViewFlash = ViewBindings.findChildViewById(rootView, id);
      if (imageViewFlash == null) {
        break missingId;
      }

      id = R.id.imageViewScanFromFile;
      ImageView imageViewScanFromFile = ViewBindings.findChildViewById(rootView, id);
      if (imageViewScanFromFile == null) {
        break missingId;
      }

      id = R.id.layoutFlashContainer;
      LinearLayout layoutFlashContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutFlashContainer == null) {
        break missingId;
      }

      id = R.id.layoutFooter;
      LinearLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      id = R.id.layoutScanFromFileContainer;
      LinearLayout layoutScanFromFileContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutScanFromFileContainer == null) {
        break missingId;
      }

      id = R.id.scannerView;
      CodeScannerView scannerView = ViewBindings.findChildViewById(rootView, id);
      if (scannerView == null) {
        break missingId;
      }

      // The two label ids use underscore names (text_view_flash, text_view_scan_from_file) while
      // their fields are camelCase. A layout rename must keep these exact ids, or bind throws
      // here.
      id = R.id.text_view_flash;
      TextView textViewFlash = ViewBindings.findChildViewById(rootView, id);
      if (textViewFlash == null) {
        break missingId;
      }

      id = R.id.text_view_scan_from_file;
      TextView textViewScanFromFile = ViewBindings.findChildViewById(rootView, id);
      if (textViewScanFromFile == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed. The root cast throws ClassCastException if
      // the layout root is not a RelativeLayout.
      return new FragmentScanBarcodeFromCameraBinding((RelativeLayout) rootView, imageViewFlash,
          imageViewScanFromFile, layoutFlashContainer, layoutFooter, layoutScanFromFileContainer,
          scannerView, textViewFlash, textViewScanFromFile);
    }
    // getResourceName turns the int id left by the failed lookup into a package:id/name string for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
