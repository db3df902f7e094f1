/*
 * Turns the forgot-password dialog layout into an object with typed fields: the root LinearLayout
 * plus five child views. Both inflate overloads end in bind. bind looks up each child by id in a
 * fixed order and calls the private constructor only when all five are found, so every field is
 * non-null. Callers read the final fields and pass getRoot() to whatever hosts the dialog; the
 * object keeps no other state.
 */
package com.oblaro.academiaanantu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oblaro.academiaanantu.R;

public final class ForgotPasswordDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView tvEnterName1;

  private ForgotPasswordDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btnSend,
      @NonNull EditText etUsername, @NonNull AppCompatImageView ivClose,
      @NonNull TextView titleTextView, @NonNull TextView tvEnterName1) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.etUsername = etUsername;
    this.ivClose = ivClose;
    this.titleTextView = titleTextView;
    this.tvEnterName1 = tvEnterName1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForgotPasswordDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the returned root stays detached until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForgotPasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only for layout params; attaching is always false here and
    // done by hand below. So attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.forgot_password_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForgotPasswordDialogBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labeled block straight to the throw below, with id
    // still set to the view that was missing.
    missingId: {
      id = R.id.btnSend;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.etUsername;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.ivClose;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.tvEnterName1;
      TextView tvEnterName1 = ViewBindings.findChildViewById(rootView, id);
      if (tvEnterName1 == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new ForgotPasswordDialogBinding((LinearLayout) rootView, btnSend, etUsername, ivClose,
          titleTextView, tvEnterName1);
    }
    // For example, if only etUsername is absent, id equals R.id.etUsername here and the message
    // ends with its package:id/etUsername resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
