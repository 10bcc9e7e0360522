package com.daldedor.sample.cartoongan;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The launcher: hosts the navigation graph, whose first screen asks for the camera.
 */
public class MainActivity extends FragmentActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
  }
}
