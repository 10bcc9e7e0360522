/*
 * Lets the user take a photo with the system camera app and, when a bitmap comes back, moves to
 * the cartoon screen with that bitmap in the arguments under CartoonFragment.ARG_PHOTO.
 */
package com.daldedor.sample.cartoongan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedor.sample.cartoongan.R;

/**
 * The launcher is set in a field initializer because registerForActivityResult has to be called
 * before the fragment is created.
 */
public class CameraFragment extends Fragment {
  /**
   * The system camera app takes the photo; a cancelled capture gives null and stays here.
   */
  private final ActivityResultLauncher<Void> takePhoto =
      registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), photo -> {
        if (photo != null) {
          Bundle arguments = new Bundle();
          arguments.putParcelable(CartoonFragment.ARG_PHOTO, photo);
          NavHostFragment.findNavController(this).navigate(R.id.action_camera_to_cartoon, arguments);
        }
      });

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_camera, container, false);
    // The TakePicturePreview contract takes no input, so launch gets null.
    view.findViewById(R.id.take_photo_button).setOnClickListener(v -> takePhoto.launch(null));
    return view;
  }
}
