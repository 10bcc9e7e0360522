/*
 * Checks the model wrappers directly: a float buffer through the fp16 model comes back as integer
 * pixel values of the same shape, and process on a closed model throws IllegalStateException.
 */
package com.daldedor.sample.cartoongan.ml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.model.Model;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

@RunWith(RobolectricTestRunner.class)
public class WhiteboxCartoonGanTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void processedBufferMapsBackToPixels() throws Exception {
    // Two threads exercise the newInstance overload that takes options.
    Model.Options options = new Model.Options.Builder().setNumThreads(2).build();
    WhiteboxCartoonGanFp16 model = WhiteboxCartoonGanFp16.newInstance(context, options);
    // One 224×224 image with three channels; the output must keep exactly this shape.
    int[] shape = {1, 224, 224, 3};
    float[] source = new float[224 * 224 * 3];
    int[] expected = new int[source.length];
    for (int i = 0; i < source.length; i++) {
      // -1, 0 and 1 in turn, which the post-processing maps to 0, 127 and 255.
      source[i] = i % 3 - 1;
      expected[i] = new int[] {0, 127, 255}[i % 3];
    }
    TensorBuffer buffer = TensorBuffer.createFixedSize(shape, DataType.FLOAT32);
    buffer.loadArray(source);

    TensorBuffer cartoon = model.process(buffer).getCartoonizedImageAsTensorBuffer();
    // The model is closed before the checks, which then read only the returned buffer.
    model.close();

    assertArrayEquals(shape, cartoon.getShape());
    assertArrayEquals(expected, cartoon.getIntArray());
  }

  @Test
  public void processAfterCloseThrows() throws Exception {
    WhiteboxCartoonGanDr model = WhiteboxCartoonGanDr.newInstance(context);
    model.close();
    // Any small bitmap serves, since only the closed state is under test.
    TensorImage image = TensorImage.fromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    assertThrows(IllegalStateException.class, () -> model.process(image));
  }
}
