/*
 * Is the first screen and decides whether to ask for the camera. onCreate checks the CAMERA
 * permission and goes straight to the camera screen when it is held. Otherwise it launches the
 * system request, whose answer either navigates on or shows a toast and stays.
 */
package com.daldedor.sample.cartoongan.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedor.sample.cartoongan.R;

/**
 * The launcher is a field because registerForActivityResult must be called before the fragment is
 * created.
 */
public class PermissionsFragment extends Fragment {
  /**
   * Moves on to the camera when the permission is granted; else stays and says why.
   */
  private final ActivityResultLauncher<String> requestCamera =
      registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
        if (granted) {
          navigateToCamera();
        } else {
          Toast.makeText(requireContext(), R.string.permission_denied, Toast.LENGTH_LONG).show();
        }
      });

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The check runs in onCreate, so each creation of this fragment either navigates at once or
    // shows the request.
    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED) {
      navigateToCamera();
    } else {
      requestCamera.launch(Manifest.permission.CAMERA);
    }
  }

  private void navigateToCamera() {
    NavHostFragment.findNavController(this)
        .navigate(PermissionsFragmentDirections.actionPermissionsToCamera());
  }
}
