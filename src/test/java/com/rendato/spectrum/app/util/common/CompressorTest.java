/*
 * Checks Compressor, which serializes an object to a stream at a compression level and reads it
 * back. The level and buffer size come from application-scope parameters given to Compressor.init,
 * while setCompressionLevel parses and clamps a level given as text. The level is static state
 * shared by both tests, so each test sets the level it needs before compressing; the bytes helper
 * passes an explicit level instead.
 */
package com.rendato.spectrum.app.util.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Tests of compressing and decompressing objects.
 */
public class CompressorTest
{
	/**
	 * Parameter names that init reads for the level and the buffer size.
	 */
	private static final String LEVEL = "com.rendato.spectrum.compressLevel";
	private static final String BUF_SIZE = "com.rendato.spectrum.compressBufferSize";

	/** A repetitive object that deflates well. */
	private static ArrayList<String> sample()
	{
		// Two hundred copies of one string give a highly repetitive serialized form, which makes
		// the quarter-size check below hold.
		return new ArrayList<String>(Collections.nCopies(200, "model 0x1006e is up"));
	}

	@Test
	public void j15_objectIsCompressedAndReadBack() throws Exception
	{
		DefaultApplicationContext ctx = new DefaultApplicationContext();
		ctx.setParameter(LEVEL, ApplicationContext.APPLICATION_SCOPE, "6");
		ctx.setParameter(BUF_SIZE, ApplicationContext.APPLICATION_SCOPE, "16");
		// After init the static level is 6, the value of the LEVEL parameter.
		Compressor.init(ctx);
		assertEquals(6, Compressor.getCompressionLevel());

		ArrayList<String> obj = sample();
		// Explicit level 0 gives plain serialization, used both as the size baseline and as input
		// that needs no inflating.
		byte[] plain = bytes(obj, 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Compressor.compress(out, obj);
		byte[] packed = out.toByteArray();
		// The compressed bytes must come to less than a quarter of the plain bytes.
		assertTrue(packed.length < plain.length / 4);
		assertEquals(obj, Compressor.decompress(new ByteArrayInputStream(packed)));
		assertEquals(obj, Compressor.decompress(new ByteArrayInputStream(packed), true));
		assertEquals(obj, Compressor.decompressAlways(new ByteArrayInputStream(packed)));
		// level 0 is plain Java serialization
		assertEquals(obj, new ObjectInputStream(new ByteArrayInputStream(plain)).readObject());
		// With false, decompress reads the bytes without inflating, so it accepts the level-0
		// form.
		assertEquals(obj, Compressor.decompress(new ByteArrayInputStream(plain), false));
	}

	@Test
	public void levelIsClampedAndZeroMeansUncompressed() throws Exception
	{
		// "12" is clamped to the maximum 9.
		Compressor.setCompressionLevel("12");
		assertEquals(9, Compressor.getCompressionLevel());
		// Text that is not a number leaves the previous level of 9 in place.
		Compressor.setCompressionLevel("x");
		assertEquals(9, Compressor.getCompressionLevel());
		// A negative level is clamped up to 0.
		Compressor.setCompressionLevel("-3");
		assertEquals(0, Compressor.getCompressionLevel());

		// with level 0, data is written and read uncompressed even when asked to inflate
		List<String> obj = sample();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Compressor.compress(out, obj);
		byte[] data = out.toByteArray();
		assertEquals(obj, new ObjectInputStream(new ByteArrayInputStream(data)).readObject());
		// Because the static level is now 0, even a request to inflate reads the bytes back as
		// plain serialization.
		assertEquals(obj, Compressor.decompress(new ByteArrayInputStream(data), true));
		// decompressAlways inflates whatever the level
		assertEquals(obj, Compressor.decompressAlways(new ByteArrayInputStream(bytes(obj, 1))));
	}

	/**
	 * Compresses at the given level regardless of the static level set by init or
	 * setCompressionLevel.
	 */
	private static byte[] bytes(Object obj, int level) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Compressor.compress(out, obj, level);
		return out.toByteArray();
	}
}
