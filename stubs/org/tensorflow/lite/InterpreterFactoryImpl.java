/*
 * STAND-IN for the TensorFlow Lite runtime (org.tensorflow:tensorflow-lite), which ships only
 * Android native code that cannot load on this JVM. tensorflow-lite-api finds its runtime by this
 * class name. It reads the model's flatbuffer, answers tensor shapes from it, and runs a graph only
 * where it has no operators: each output tensor that is an input tensor gets that input's bytes.
 * Only the members that the TensorFlow Lite support library calls do work; the others throw
 * UnsupportedOperationException.
 */
package org.tensorflow.lite;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;

import org.tensorflow.lite.nnapi.NnApiDelegate;
import org.tensorflow.lite.schema.Model;
import org.tensorflow.lite.schema.SubGraph;
import org.tensorflow.lite.schema.TensorType;

public class InterpreterFactoryImpl implements InterpreterFactoryApi {

  /**
   * The options, such as the thread count the tests set, are ignored by this stub, while the
   * TensorFlow Lite runtime applies them to the interpreter it builds.
   */
  @Override
  public InterpreterApi create(ByteBuffer byteModel, InterpreterApi.Options options) {
    SubGraph graph = Model.getRootAsModel(byteModel).subgraphs(0);
    if (graph.operatorsLength() != 0) {
      throw new IllegalArgumentException("This stand-in runs no operators; the model has "
          + graph.operatorsLength());
    }
    return new OperatorlessInterpreter(graph);
  }

  @Override
  public InterpreterApi create(File modelFile, InterpreterApi.Options options) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String runtimeVersion() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String schemaVersion() {
    throw new UnsupportedOperationException();
  }

  @Override
  public NnApiDelegate.PrivateInterface createNnApiDelegateImpl(NnApiDelegate.Options options) {
    throw new UnsupportedOperationException();
  }

  /** Runs a graph without operators: each output is one of the inputs. */
  private static final class OperatorlessInterpreter implements InterpreterApi {
    private final SubGraph graph;
    private boolean closed;

    OperatorlessInterpreter(SubGraph graph) {
      this.graph = graph;
    }

    @Override
    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
      checkOpen();
      for (Map.Entry<Integer, Object> output : outputs.entrySet()) {
        int tensor = graph.outputs(output.getKey());
        int input = 0;
        while (input < graph.inputsLength() && graph.inputs(input) != tensor) {
          input++;
        }
        if (input == graph.inputsLength()) {
          throw new IllegalArgumentException("Output " + output.getKey() + " is no input tensor");
        }
        // Inputs and outputs are cast to ByteBuffer, so Java arrays, which the TensorFlow Lite
        // interpreter also accepts, fail here with ClassCastException.
        ByteBuffer source = sized((ByteBuffer) inputs[input], tensor);
        sized((ByteBuffer) output.getValue(), tensor).put(source);
      }
    }

    /** Returns the whole of the buffer, refusing it when its size is not the tensor's. */
    private ByteBuffer sized(ByteBuffer buffer, int tensor) {
      int bytes = new ShapeTensor(graph, tensor).byteCount();
      if (buffer.capacity() != bytes) {
        throw new IllegalArgumentException(
            "Tensor " + tensor + " takes " + bytes + " bytes, not " + buffer.capacity());
      }
      return buffer.duplicate().clear();
    }

    @Override
    public Tensor getInputTensor(int inputIndex) {
      checkOpen();
      return new ShapeTensor(graph, graph.inputs(inputIndex));
    }

    @Override
    public Tensor getOutputTensor(int outputIndex) {
      checkOpen();
      return new ShapeTensor(graph, graph.outputs(outputIndex));
    }

    @Override
    public void close() {
      closed = true;
    }

    private void checkOpen() {
      if (closed) {
        throw new IllegalStateException("The interpreter is closed");
      }
    }

    @Override
    public void run(Object input, Object output) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void allocateTensors() {
      throw new UnsupportedOperationException();
    }

    @Override
    public void resizeInput(int idx, int[] dims) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void resizeInput(int idx, int[] dims, boolean strict) {
      throw new UnsupportedOperationException();
    }

    @Override
    public int getInputTensorCount() {
      throw new UnsupportedOperationException();
    }

    @Override
    public int getInputIndex(String opName) {
      throw new UnsupportedOperationException();
    }

    @Override
    public int getOutputTensorCount() {
      throw new UnsupportedOperationException();
    }

    @Override
    public int getOutputIndex(String opName) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Long getLastNativeInferenceDurationNanoseconds() {
      throw new UnsupportedOperationException();
    }
  }

  /** A tensor of the model, answering its shape. */
  private static final class ShapeTensor implements Tensor {
    private final org.tensorflow.lite.schema.Tensor tensor;

    ShapeTensor(SubGraph graph, int index) {
      this.tensor = graph.tensors(index);
    }

    @Override
    public int[] shape() {
      int[] shape = new int[tensor.shapeLength()];
      for (int i = 0; i < shape.length; i++) {
        shape[i] = tensor.shape(i);
      }
      return shape;
    }

    int byteCount() {
      int bytes = DataType.valueOf(TensorType.name(tensor.type())).byteSize();
      for (int dimension : shape()) {
        bytes *= dimension;
      }
      return bytes;
    }

    @Override
    public int numBytes() {
      throw new UnsupportedOperationException();
    }

    @Override
    public DataType dataType() {
      throw new UnsupportedOperationException();
    }

    @Override
    public int numDimensions() {
      throw new UnsupportedOperationException();
    }

    @Override
    public int numElements() {
      throw new UnsupportedOperationException();
    }

    @Override
    public int[] shapeSignature() {
      throw new UnsupportedOperationException();
    }

    @Override
    public int index() {
      throw new UnsupportedOperationException();
    }

    @Override
    public String name() {
      throw new UnsupportedOperationException();
    }

    @Override
    public QuantizationParams quantizationParams() {
      throw new UnsupportedOperationException();
    }

    @Override
    public ByteBuffer asReadOnlyBuffer() {
      throw new UnsupportedOperationException();
    }
  }
}
