/*
 * Supplies an argument-free NavDirections for the back_home action id through one static method.
 */
package com.daldedor.sample.cartoongan.fragments;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.daldedor.sample.cartoongan.R;

public class CartoonFragmentDirections {
  /**
   * Private, so the class is never instantiated.
   */
  private CartoonFragmentDirections() {
  }

  public static NavDirections backHome() {
    return new ActionOnlyNavDirections(R.id.back_home);
  }
}
