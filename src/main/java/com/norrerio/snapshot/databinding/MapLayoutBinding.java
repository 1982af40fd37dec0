/*
 * Binding class for the map_layout layout that exposes its progress bar. The static inflate and
 * bind methods create it for a new view tree or attach it to an existing one, and the overloads
 * without a component use DataBindingUtil's default.
 */
package com.norrerio.snapshot.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.norrerio.snapshot.R;

public abstract class MapLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Subclasses pass how many observable fields they watch; MapLayoutBindingImpl passes 0.
   */
  protected MapLayoutBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
  }

  @NonNull
  public static MapLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MapLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The cast holds because DataBindingUtil returns the binding generated for
    // R.layout.map_layout.
    return (MapLayoutBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.map_layout, root, attachToRoot, component);
  }

  @NonNull
  public static MapLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MapLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // With a null parent the inflater builds no layout parameters for the root view, so its
    // layout_ attributes are dropped until it is added to a parent.
    return (MapLayoutBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.map_layout, null, false, component);
  }

  public static MapLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static MapLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    return (MapLayoutBinding)bind(component, view, R.layout.map_layout);
  }
}
