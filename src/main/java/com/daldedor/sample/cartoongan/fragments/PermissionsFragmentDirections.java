/*
 * Supplies an argument-free NavDirections for the action_permissions_to_camera action id through
 * one static method.
 */
package com.daldedor.sample.cartoongan.fragments;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.daldedor.sample.cartoongan.R;

public class PermissionsFragmentDirections {
  private PermissionsFragmentDirections() {
  }

  /**
   * Returns a new object on each call, with no arguments.
   */
  public static NavDirections actionPermissionsToCamera() {
    return new ActionOnlyNavDirections(R.id.action_permissions_to_camera);
  }
}
