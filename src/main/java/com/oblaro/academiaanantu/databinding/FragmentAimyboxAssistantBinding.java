/*
 * Binds the assistant fragment layout: a FrameLayout root that holds an AimyboxButton and a
 * RecyclerView. inflate feeds bind. bind looks for the button and then the recycler below the
 * root, and throws with the missing view's id if either lookup fails. The root frame is exposed
 * twice, through getRoot() and through fragmentAimyboxContainer.
 */
package com.oblaro.academiaanantu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oblaro.academiaanantu.AimyBox.components.view.AimyboxButton;
import com.oblaro.academiaanantu.R;

public final class FragmentAimyboxAssistantBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AimyboxButton fragmentAimyboxAssistantButton;

  @NonNull
  public final RecyclerView fragmentAimyboxAssistantRecycler;

  @NonNull
  public final FrameLayout fragmentAimyboxContainer;

  private FragmentAimyboxAssistantBinding(@NonNull FrameLayout rootView,
      @NonNull AimyboxButton fragmentAimyboxAssistantButton,
      @NonNull RecyclerView fragmentAimyboxAssistantRecycler,
      @NonNull FrameLayout fragmentAimyboxContainer) {
    this.rootView = rootView;
    this.fragmentAimyboxAssistantButton = fragmentAimyboxAssistantButton;
    this.fragmentAimyboxAssistantRecycler = fragmentAimyboxAssistantRecycler;
    this.fragmentAimyboxContainer = fragmentAimyboxContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAimyboxAssistantBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the caller gets a detached root to place itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAimyboxAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs layout params; the add below needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_aimybox_assistant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAimyboxAssistantBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Only two lookups run, and the first one that comes back null leaves its id set for the
    // exception after the block.
    missingId: {
      id = R.id.fragment_aimybox_assistant_button;
      AimyboxButton fragmentAimyboxAssistantButton = ViewBindings.findChildViewById(rootView, id);
      if (fragmentAimyboxAssistantButton == null) {
        break missingId;
      }

      id = R.id.fragment_aimybox_assistant_recycler;
      RecyclerView fragmentAimyboxAssistantRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragmentAimyboxAssistantRecycler == null) {
        break missingId;
      }

      // The container is the root itself, not one of its children, so it is cast rather than
      // looked up. fragmentAimyboxContainer and getRoot() therefore return the same object.
      FrameLayout fragmentAimyboxContainer = (FrameLayout) rootView;

      // Both casts need a FrameLayout root; any other root type throws ClassCastException.
      return new FragmentAimyboxAssistantBinding((FrameLayout) rootView,
          fragmentAimyboxAssistantButton, fragmentAimyboxAssistantRecycler,
          fragmentAimyboxContainer);
    }
    // If only the recycler is absent, id is R.id.fragment_aimybox_assistant_recycler, and the
    // message names it in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
