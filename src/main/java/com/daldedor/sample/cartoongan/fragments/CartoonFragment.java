package com.daldedor.sample.cartoongan.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedor.sample.cartoongan.R;

public class CartoonFragment extends Fragment {
  /** The argument that holds the photo, a {@link Bitmap}. */
  static final String ARG_PHOTO = "photo";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_cartoon, container, false);
    Bitmap photo = requireArguments().getParcelable(ARG_PHOTO);
    ImageView image = view.findViewById(R.id.cartoon_image);
    image.setImageBitmap(photo);
    view.findViewById(R.id.back_home_button).setOnClickListener(
        v -> NavHostFragment.findNavController(this).navigate(CartoonFragmentDirections.backHome()));
    return view;
  }
}
