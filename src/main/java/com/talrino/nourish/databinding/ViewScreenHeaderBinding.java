/*
 * Binds two TextViews from view_screen_header. Unlike the item bindings, inflate puts the layout's
 * content straight into the caller's parent, and the binding's root is that parent rather than a
 * view from the layout.
 */
package com.talrino.nourish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrino.nourish.R;

public final class ViewScreenHeaderBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView headerEyebrow;

  @NonNull
  public final TextView headerTitle;

  private ViewScreenHeaderBinding(@NonNull View rootView, @NonNull TextView headerEyebrow,
      @NonNull TextView headerTitle) {
    this.rootView = rootView;
    this.headerEyebrow = headerEyebrow;
    this.headerTitle = headerTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewScreenHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent" before any inflation, since the content
    // has no other place to go.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a parent and no attach flag, inflate attaches to the parent. bind then searches the
    // parent's subtree for both ids, so getRoot returns the parent.
    inflater.inflate(R.layout.view_screen_header, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewScreenHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.headerEyebrow;
      TextView headerEyebrow = ViewBindings.findChildViewById(rootView, id);
      if (headerEyebrow == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      // rootView is stored as a plain View with no cast, so any view type is accepted as the root.
      return new ViewScreenHeaderBinding(rootView, headerEyebrow, headerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
