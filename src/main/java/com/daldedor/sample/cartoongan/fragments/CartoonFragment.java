/*
 * Shows a received photo after running it through one of three cartoon models, chosen with a radio
 * group. The view setup cartoonizes once with the checked choice and again on every change of
 * choice. Each time it goes through cartoonize, which loads the chosen model, processes the photo
 * and closes the model. A button navigates back to the camera screen.
 */
package com.daldedor.sample.cartoongan.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.tensorflow.lite.support.image.TensorImage;

import com.daldedor.sample.cartoongan.R;
import com.daldedor.sample.cartoongan.ml.WhiteboxCartoonGanDr;
import com.daldedor.sample.cartoongan.ml.WhiteboxCartoonGanFp16;
import com.daldedor.sample.cartoongan.ml.WhiteboxCartoonGanInt8;

public class CartoonFragment extends Fragment {
  /** The argument that holds the photo, a {@link Bitmap}. */
  static final String ARG_PHOTO = "photo";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_cartoon, container, false);
    // requireArguments throws when the fragment has no arguments; CameraFragment always puts the
    // photo in them.
    Bitmap photo = requireArguments().getParcelable(ARG_PHOTO);
    ImageView image = view.findViewById(R.id.cartoon_image);
    RadioGroup modelChoice = view.findViewById(R.id.model_choice);
    // Each choice runs the chosen model on the photo; dr is checked at first.
    modelChoice.setOnCheckedChangeListener(
        (group, modelId) -> image.setImageBitmap(cartoonize(photo, modelId)));
    // An id that is neither fp16 nor int8, including -1 when nothing is checked, falls through to
    // the dr model.
    image.setImageBitmap(cartoonize(photo, modelChoice.getCheckedRadioButtonId()));
    view.findViewById(R.id.back_home_button).setOnClickListener(
        v -> NavHostFragment.findNavController(this).navigate(CartoonFragmentDirections.backHome()));
    return view;
  }

  /**
   * Runs on the calling thread and builds a fresh model for each call, so every change of choice
   * loads a model again. The returned bitmap has the model's output size, not the photo's: the
   * test sees 512 pixels square for dr and int8 and 224 for fp16.
   */
  private Bitmap cartoonize(Bitmap photo, int modelId) {
    Context context = requireContext();
    TensorImage sourceImage = TensorImage.fromBitmap(photo);
    try {
      if (modelId == R.id.model_fp16) {
        WhiteboxCartoonGanFp16 model = WhiteboxCartoonGanFp16.newInstance(context);
        Bitmap cartoon = model.process(sourceImage).getCartoonizedImageAsTensorImage().getBitmap();
        model.close();
        return cartoon;
      }
      if (modelId == R.id.model_int8) {
        WhiteboxCartoonGanInt8 model = WhiteboxCartoonGanInt8.newInstance(context);
        Bitmap cartoon = model.process(sourceImage).getCartoonizedImageAsTensorImage().getBitmap();
        model.close();
        return cartoon;
      }
      WhiteboxCartoonGanDr model = WhiteboxCartoonGanDr.newInstance(context);
      Bitmap cartoon = model.process(sourceImage).getCartoonizedImageAsTensorImage().getBitmap();
      model.close();
      return cartoon;
    } catch (IOException e) {
      // The models ship in the app's assets, so failing to load one is a broken build.
      throw new UncheckedIOException(e);
    }
  }
}
