/*
 * Gives typed access to the main screen's views: a player view, a buffering progress bar, a
 * channel list and its overlay, and an update blocker with title and description text. The inflate
 * overloads inflate the layout and hand it to bind. bind fetches each required child by id and
 * builds the binding, or throws an exception naming the first one that is absent.
 */
package com.telrarel.vietplaytv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.telrarel.vietplaytv.R;

/**
 * Holds the same FrameLayout twice, as rootView behind getRoot and as the public root field, both
 * set from one cast in bind.
 */
public final class ActivityMainBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar buffering;

  @NonNull
  public final RecyclerView channelList;

  @NonNull
  public final LinearLayout channelOverlay;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView txtUpdateDesc;

  @NonNull
  public final TextView txtUpdateTitle;

  @NonNull
  public final LinearLayout updateBlocker;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar buffering,
      @NonNull RecyclerView channelList, @NonNull LinearLayout channelOverlay,
      @NonNull PlayerView playerView, @NonNull FrameLayout root, @NonNull TextView txtUpdateDesc,
      @NonNull TextView txtUpdateTitle, @NonNull LinearLayout updateBlocker) {
    this.rootView = rootView;
    this.buffering = buffering;
    this.channelList = channelList;
    this.channelOverlay = channelOverlay;
    this.playerView = playerView;
    this.root = root;
    this.txtUpdateDesc = txtUpdateDesc;
    this.txtUpdateTitle = txtUpdateTitle;
    this.updateBlocker = updateBlocker;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still lets parent supply layout params; the view
    // is added below only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Each failed lookup breaks out with id left at that view's id, so the later exception names
    // it; with buffering and channelList found but channelOverlay absent, the message names
    // channelOverlay.
    missingId: {
      id = R.id.buffering;
      ProgressBar buffering = ViewBindings.findChildViewById(rootView, id);
      if (buffering == null) {
        break missingId;
      }

      id = R.id.channelList;
      RecyclerView channelList = ViewBindings.findChildViewById(rootView, id);
      if (channelList == null) {
        break missingId;
      }

      id = R.id.channelOverlay;
      LinearLayout channelOverlay = ViewBindings.findChildViewById(rootView, id);
      if (channelOverlay == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      // root needs no lookup and no null check because it is rootView itself; the cast throws
      // ClassCastException if rootView is not a FrameLayout.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.txtUpdateDesc;
      TextView txtUpdateDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtUpdateDesc == null) {
        break missingId;
      }

      id = R.id.txtUpdateTitle;
      TextView txtUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtUpdateTitle == null) {
        break missingId;
      }

      id = R.id.updateBlocker;
      LinearLayout updateBlocker = ViewBindings.findChildViewById(rootView, id);
      if (updateBlocker == null) {
        break missingId;
      }

      return new ActivityMainBinding((FrameLayout) rootView, buffering, channelList, channelOverlay,
          playerView, root, txtUpdateDesc, txtUpdateTitle, updateBlocker);
    }
    // The int id is turned into a readable resource name for the message, and a
    // NullPointerException is thrown instead of returning a partly filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
