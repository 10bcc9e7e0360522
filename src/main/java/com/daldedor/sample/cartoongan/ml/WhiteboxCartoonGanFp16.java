package com.daldedor.sample.cartoongan.ml;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.common.ops.CastOp;
import org.tensorflow.lite.support.common.ops.DequantizeOp;
import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.common.ops.QuantizeOp;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.metadata.MetadataExtractor;
import org.tensorflow.lite.support.model.Model;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

/**
 * Model wrapper for whitebox_cartoon_gan_fp16.tflite. Source images are resized to 224x224 and
 * normalized to [-1, 1]; the cartoonized output is mapped back to [0, 255].
 */
public final class WhiteboxCartoonGanFp16 {

  /**
   * The wrapper owns this model and releases it only in close().
   */
  private final Model model;

  /** Processor to pre-process a source image. */
  private final ImageProcessor sourceImageProcessor;
  private int sourceImageHeight;
  private int sourceImageWidth;
  /** Processor to post-process the cartoonized image. */
  private final ImageProcessor cartoonizedImagePostProcessor;
  private int cartoonizedImageHeight;
  private int cartoonizedImageWidth;

  /**
   * Result returned by WhiteboxCartoonGanFp16.
   */
  public class Outputs {
    /**
     * Always float32 and sized from output tensor 0, so it matches the buffer that model.run
     * writes.
     */
    private TensorImage cartoonizedImage = new TensorImage(DataType.FLOAT32);

    private Outputs(Model model) {
      this.cartoonizedImage.load(TensorBuffer.createFixedSize(model.getOutputTensorShape(0), DataType.FLOAT32));
    }

    /**
     * Gets the cartoonized image.
     * @return a post-processed {@link org.tensorflow.lite.support.image.TensorImage}.
     */
    public TensorImage getCartoonizedImageAsTensorImage() {
      // Post-processing runs again on every call, so call it once and keep the result.
      return WhiteboxCartoonGanFp16.this.cartoonizedImagePostProcessor.process(this.cartoonizedImage);
    }

    /**
     * Gets the cartoonized image.
     * @return the {@link org.tensorflow.lite.support.tensorbuffer.TensorBuffer} of the post-processed image.
     */
    public TensorBuffer getCartoonizedImageAsTensorBuffer() {
      return WhiteboxCartoonGanFp16.this.cartoonizedImagePostProcessor.process(this.cartoonizedImage).getTensorBuffer();
    }

    // Output buffers keyed by output index, for model.run.
    private Map<Integer, Object> getBuffer() {
      Map<Integer, Object> outputs = new HashMap<>();
      outputs.put(0, this.cartoonizedImage.getBuffer());
      return outputs;
    }
  }

  /**
   * Creates the model and its image processors.
   *
   * @throws IOException if an I/O error occurs when loading the tflite model.
   */
  private WhiteboxCartoonGanFp16(Context context, Model.Options options) throws IOException {
    this.model = Model.createModel(context, "whitebox_cartoon_gan_fp16.tflite", options);

    // Parses the metadata packed in the model file and discards the result.
    new MetadataExtractor(model.getData());

    ImageProcessor.Builder sourceImageProcessorBuilder = new ImageProcessor.Builder();
    // This model takes 224x224, not 512x512; any source is stretched, so the aspect ratio is not
    // kept.
    sourceImageProcessorBuilder.add(new ResizeOp(224, 224, ResizeOp.ResizeMethod.NEAREST_NEIGHBOR));
    // (x - 127.5) / 127.5 maps pixels 0, 127.5 and 255 to -1, 0 and 1.
    sourceImageProcessorBuilder.add(new NormalizeOp(127.5f, 127.5f));
    // A zero point and scale of 0 make this a pass-through, so the floats stay in [-1, 1].
    sourceImageProcessorBuilder.add(new QuantizeOp(0.0f, 0.0f));
    sourceImageProcessorBuilder.add(new CastOp(DataType.FLOAT32));
    this.sourceImageProcessor = sourceImageProcessorBuilder.build();

    ImageProcessor.Builder cartoonizedImagePostProcessorBuilder = new ImageProcessor.Builder();
    cartoonizedImagePostProcessorBuilder.add(new DequantizeOp(0f, 0f));
    // (x + 1) / 0.00784313 is about (x + 1) * 127.5, so -1 becomes 0, 0 becomes 127.5 and 1
    // becomes about 255.
    cartoonizedImagePostProcessorBuilder.add(new NormalizeOp(-1f, 0.00784313f));
    cartoonizedImagePostProcessorBuilder.add(new CastOp(DataType.UINT8));
    this.cartoonizedImagePostProcessor = cartoonizedImagePostProcessorBuilder.build();
  }

  /**
   * Creates the model with default options.
   *
   * @throws IOException if an I/O error occurs when loading the tflite model.
   */
  public static WhiteboxCartoonGanFp16 newInstance(Context context) throws IOException {
    Model.Options options = new Model.Options.Builder().build();
    return new WhiteboxCartoonGanFp16(context, options);
  }

  /**
   * Creates the model with the given options.
   *
   * @throws IOException if an I/O error occurs when loading the tflite model.
   */
  public static WhiteboxCartoonGanFp16 newInstance(Context context, Model.Options options)
          throws IOException {
    return new WhiteboxCartoonGanFp16(context, options);
  }

  /**
   * Pre-processes the source image, runs model inference and returns the result.
   *
   * @param sourceImage the source image.
   * @return the result of type {@link WhiteboxCartoonGanFp16.Outputs}
   */
  public Outputs process(TensorImage sourceImage) {
    this.sourceImageHeight = sourceImage.getHeight();
    this.sourceImageWidth = sourceImage.getWidth();
    sourceImage = sourceImageProcessor.process(sourceImage);
    // Each call gets a fresh Outputs, so earlier results are not overwritten by this run.
    Outputs outputs = new Outputs(model);
    // Output index 0 here must match the key used in Outputs.getBuffer.
    model.run(new Object[] {sourceImage.getBuffer()}, outputs.getBuffer());
    return outputs;
  }

  /**
   * Closes the model.
   */
  public void close() {
    model.close();
  }

  /**
   * Runs model inference on an already processed buffer and returns the result.
   */
  public Outputs process(TensorBuffer sourceImage) {
    // Nothing is resized or normalized here, so the buffer must already hold what
    // sourceImageProcessor would produce at 224x224.
    Outputs outputs = new Outputs(model);
    model.run(new Object[] {sourceImage.getBuffer()}, outputs.getBuffer());
    return outputs;
  }
}
