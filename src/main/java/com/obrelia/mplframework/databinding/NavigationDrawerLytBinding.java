/*
 * Holds typed references to the views of the navigation_drawer_lyt layout, whose root is a
 * DrawerLayout. inflate creates the layout and hands its root to bind. bind looks up each required
 * child by id, wraps the app assistant and toolbar children in their own binding classes, and
 * passes everything to the private constructor. A missing child stops the lookup and raises a
 * NullPointerException naming that id, so an instance exists only when every listed view was
 * found.
 */
package com.obrelia.mplframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrelia.mplframework.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class NavigationDrawerLytBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Built by AppAssistantBadgeBinding.bind on the app_assistant_container view, so that child's
   * inner views are reached through this object.
   */
  @NonNull
  public final AppAssistantBadgeBinding appAssistantContainer;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final LinearLayout containerToolbar;

  @NonNull
  public final FrameLayout contentFrame;

  /**
   * Refers to the same object as rootView, because bind uses the root itself for both.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final ListView leftDrawer;

  @NonNull
  public final LinearLayout navigationViewGroup;

  @NonNull
  public final HeaderLytBinding toolbar;

  @NonNull
  public static NavigationDrawerLytBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is inflated without a container's layout params and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationDrawerLytBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the call returns the layout's own root rather than the
    // parent; a given parent still supplies the layout params, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.navigation_drawer_lyt, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  private NavigationDrawerLytBinding(@NonNull DrawerLayout rootView,
      @NonNull AppAssistantBadgeBinding appAssistantContainer,
      @NonNull BottomNavigationView bottomNavigation, @NonNull LinearLayout containerToolbar,
      @NonNull FrameLayout contentFrame, @NonNull DrawerLayout drawerLayout,
      @NonNull ImageView headerImage, @NonNull ListView leftDrawer,
      @NonNull LinearLayout navigationViewGroup, @NonNull HeaderLytBinding toolbar) {
    this.rootView = rootView;
    this.appAssistantContainer = appAssistantContainer;
    this.bottomNavigation = bottomNavigation;
    this.containerToolbar = containerToolbar;
    this.contentFrame = contentFrame;
    this.drawerLayout = drawerLayout;
    this.headerImage = headerImage;
    this.leftDrawer = leftDrawer;
    this.navigationViewGroup = navigationViewGroup;
    this.toolbar = toolbar;
  }

  @NonNull
  public static NavigationDrawerLytBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still holds the id that failed and the
    // message below can name it.
    int id;
    // Any break skips the constructor call and falls through to the exception. Lookups run in this
    // order, so when both bottom_navigation and toolbar are absent only bottom_navigation is
    // reported.
    missingId: {
      id = R.id.app_assistant_container;
      View appAssistantContainer = ViewBindings.findChildViewById(rootView, id);
      if (appAssistantContainer == null) {
        break missingId;
      }
      AppAssistantBadgeBinding binding_appAssistantContainer = AppAssistantBadgeBinding.bind(appAssistantContainer);

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.container_toolbar;
      LinearLayout containerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (containerToolbar == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // The drawer layout is the root, not a child, so it needs no lookup; the cast throws
      // ClassCastException if the root is some other view type.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.header_image;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.left_drawer;
      ListView leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.navigation_view_group;
      LinearLayout navigationViewGroup = ViewBindings.findChildViewById(rootView, id);
      if (navigationViewGroup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      HeaderLytBinding binding_toolbar = HeaderLytBinding.bind(toolbar);

      return new NavigationDrawerLytBinding((DrawerLayout) rootView, binding_appAssistantContainer,
          bottomNavigation, containerToolbar, contentFrame, drawerLayout, headerImage, leftDrawer, navigationViewGroup, binding_toolbar);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
