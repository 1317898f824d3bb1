/*
 * Writes objects with Java serialization, optionally passing the bytes through a Deflater, and
 * reads them back, optionally inflating them first. The level and buffer size are static settings
 * shared by every caller. init reads both settings from the application context. compress,
 * decompress(InputStream) and decompress(InputStream, boolean) use the current level to decide
 * whether to deflate or inflate. Writer and reader must agree on whether that level is zero, or
 * the reader must use decompressAlways for data known to be deflated.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.DecompressInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

public class Compressor
{
  private static final String LEVEL_PARAM_NAME =
      "com.rendato.spectrum.compressLevel";

  private static final String BUF_SIZE_PARAM_NAME =
            "com.rendato.spectrum.compressBufferSize";

  /**
   * A value of 0 means no compression; any other value is a Deflater level from 1 to 9.
   */
  private static int compressLevel = 0;

  private static int compressBufSize = 512;

  public static int getCompressionLevel()
  {
    return compressLevel;
  }

  public static void setCompressionLevel(String levelStr)
  {
    try
    {
      compressLevel = Integer.parseInt(levelStr);
      // Values above 9 become 9 and values below 1 become 0, so "12" gives 9 and "-3" gives 0;
      // text that cannot be parsed leaves the previous level in place.
      if (compressLevel > 9)
      {
        compressLevel = 9;
      }
      else if (compressLevel < 1)
      {
        compressLevel = 0;
      }
    }
    catch (Throwable e)
    {
      System.err.println("**Invalid value for "+LEVEL_PARAM_NAME+": "+levelStr);
    }
  }

  public static void init(ApplicationContext context)
  {
    String p = context.getParameter(LEVEL_PARAM_NAME, "application");
    if (p != null)
    {
      setCompressionLevel(p);
    }

    p = context.getParameter(BUF_SIZE_PARAM_NAME, "application");
    if (p != null)
    {
      try
      {
        compressBufSize = Integer.parseInt(p);
        // A zero or negative size becomes 1; text that cannot be parsed keeps the previous size.
        if (compressBufSize <= 0)
        {
          compressBufSize = 1;
        }
      }
      catch (Throwable e)
      {
        System.err.println("**Invalid value for "+BUF_SIZE_PARAM_NAME+": "+p);
      }
    }
  }

  public static void compress(OutputStream out, Object obj, int level)
    throws IOException
  {
    OutputStream oos;
    Deflater def = null;

    if (level == 0)
    {
      oos = out;
    }
    else
    {
      def = new Deflater(level);
      oos = new DeflaterOutputStream(out, def, compressBufSize);
    }

    try
    {
      ObjectOutputStream oos0 = new ObjectOutputStream(oos);
      oos0.writeObject(obj);
      // Closing the object stream also closes the deflating stream, which finishes the compressed
      // data, and closes out; end then frees the Deflater even when writing failed.
      oos0.close();
    }
    finally
    {
      if (def != null)
      {
        def.end();
      }
    }
  }

  public static void compress(OutputStream out, Object obj)
    throws IOException
  {
    compress(out, obj, compressLevel);
  }

  private static Object decompressInt(InputStream in, boolean isCompressed)
    throws IOException, ClassNotFoundException
  {
    InputStream ois;
    Inflater inf = null;

    if (!isCompressed)
    {
      ois = in;
    }
    else
    {
      inf = new Inflater();
      ois = new DecompressInputStream(in, inf, compressBufSize);
    }

    Object obj;
    try
    {
      ObjectInputStream ois0 = new ObjectInputStream(ois);
      obj = ois0.readObject();
      ois0.close();
    }
    finally
    {
      if (inf != null)
      {
        inf.end();
      }
    }
    
    return obj;
  }

  public static Object decompressAlways(InputStream in)
    throws IOException, ClassNotFoundException
  {
    return decompressInt(in, true);
  }

  public static Object decompress(InputStream in, boolean isCompressed)
    throws IOException, ClassNotFoundException
  {
    return decompressInt(in, (isCompressed && (compressLevel != 0)));
  }

  public static Object decompress(InputStream in)
    throws IOException, ClassNotFoundException
  {
    return decompressInt(in, (compressLevel != 0));
  }
}
