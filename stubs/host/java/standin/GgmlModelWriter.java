/*
 * Stand-in for the Whisper model weights, which no registry serves: writes a tiny ggml whisper
 * model with random weights that whisper-jni loads and runs. It transcribes nonsense.
 * Layout, little-endian: header, mel filters, vocabulary, then the tensors until the end.
 */
package standin;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Writes a whisper.cpp-format model of width 64, smaller than any published Whisper model, in one
 * pass: header, mel filters, vocabulary, then each tensor in the order writeModel lists them, with
 * every integer and f32 written little-endian through int32.
 */
public class GgmlModelWriter {

	static final int S = 64, C = 1500, T = 448, V = 51865, MELS = 80, LAYERS = 4;

	private final DataOutputStream out;
	private final Random random = new Random(7);

	GgmlModelWriter(DataOutputStream out) {
		this.out = out;
	}

	/** Usage: GgmlModelWriter <model file> */
	public static void main(String[] args) throws IOException {
		write(args[0]);
	}

	public static void write(String path) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path), 1 << 16))) {
			new GgmlModelWriter(out).writeModel();
		}
	}

	void writeModel() throws IOException {
		int[] header = { 0x67676d6c, V, C, S, 2, LAYERS, T, S, 2, LAYERS, MELS, 1 };
		for (int value : header) {
			int32(value);
		}
		int32(MELS);
		int32(201);
		// Unlike Whisper's mel filterbank, these bands are equal-width triangles on a linear
		// scale: band m peaks at bin 2.5m and falls to zero 2.5 bins either side, so band 79 peaks
		// at bin 197.5.
		for (int m = 0; m < MELS; m++) {
			for (int f = 0; f < 201; f++) {
				// a triangle per mel band over the frequency bins
				float32(Math.max(0f, 1f - Math.abs(f - 2.5f * m) / 2.5f));
			}
		}
		int32(50257);
		for (int i = 0; i < 50257; i++) {
			byte[] token = (i == 220 ? " " : i < 26 ? String.valueOf((char) ('a' + i)) : " w" + i).getBytes(StandardCharsets.UTF_8);
			int32(token.length);
			out.write(token);
		}

		tensor("encoder.positional_embedding", S, C);
		tensor("encoder.conv1.weight", 3, MELS, S);
		tensor("encoder.conv1.bias", 1, S);
		tensor("encoder.conv2.weight", 3, S, S);
		tensor("encoder.conv2.bias", 1, S);
		tensor("encoder.ln_post.weight", S);
		tensor("encoder.ln_post.bias", S);
		for (int i = 0; i < LAYERS; i++) {
			block("encoder.blocks." + i + ".", false);
		}
		tensor("decoder.positional_embedding", S, T);
		tensor("decoder.token_embedding.weight", S, V);
		tensor("decoder.ln.weight", S);
		tensor("decoder.ln.bias", S);
		for (int i = 0; i < LAYERS; i++) {
			block("decoder.blocks." + i + ".", true);
		}
	}

	void block(String prefix, boolean cross) throws IOException {
		tensor(prefix + "mlp_ln.weight", S);
		tensor(prefix + "mlp_ln.bias", S);
		tensor(prefix + "mlp.0.weight", S, 4 * S);
		tensor(prefix + "mlp.0.bias", 4 * S);
		tensor(prefix + "mlp.2.weight", 4 * S, S);
		tensor(prefix + "mlp.2.bias", S);
		attention(prefix + "attn");
		if (cross) {
			attention(prefix + "cross_attn");
		}
	}

	void attention(String prefix) throws IOException {
		tensor(prefix + "_ln.weight", S);
		tensor(prefix + "_ln.bias", S);
		tensor(prefix + ".query.weight", S, S);
		tensor(prefix + ".query.bias", S);
		tensor(prefix + ".key.weight", S, S);
		tensor(prefix + ".value.weight", S, S);
		tensor(prefix + ".value.bias", S);
		tensor(prefix + ".out.weight", S, S);
		tensor(prefix + ".out.bias", S);
	}

	/** dims in ggml order; weights of 2 or more dims are f16, the rest f32 */
	void tensor(String name, int... dims) throws IOException {
		boolean f32 = dims.length == 1 || name.endsWith("bias") || name.contains("positional_embedding");
		byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
		int32(dims.length);
		int32(nameBytes.length);
		int32(f32 ? 0 : 1);
		int count = 1;
		for (int dim : dims) {
			int32(dim);
			count *= dim;
		}
		out.write(nameBytes);
		ByteBuffer data = ByteBuffer.allocate(count * (f32 ? 4 : 2)).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < count; i++) {
			float value = (float) (random.nextGaussian() * 0.1);
			if (name.endsWith("ln.weight") || name.endsWith("ln_post.weight")) {
				value = 1f;
			}
			if (f32) {
				data.putFloat(value);
			} else {
				data.putShort(toHalf(value));
			}
		}
		out.write(data.array());
	}

	/** float to IEEE half, rounding toward zero; tiny values become zero */
	static short toHalf(float value) {
		int bits = Float.floatToIntBits(value);
		int sign = (bits >>> 16) & 0x8000;
		int exponent = ((bits >>> 23) & 0xff) - 127 + 15;
		if (exponent <= 0) {
			return (short) sign;
		}
		if (exponent >= 31) {
			// Values too large for a half, along with infinity and NaN, become the largest finite
			// half instead of infinity or NaN as an IEEE conversion gives.
			return (short) (sign | 0x7bff);
		}
		return (short) (sign | exponent << 10 | (bits >>> 13) & 0x3ff);
	}

	void int32(int value) throws IOException {
		out.writeInt(Integer.reverseBytes(value));
	}

	void float32(float value) throws IOException {
		int32(Float.floatToIntBits(value));
	}
}
