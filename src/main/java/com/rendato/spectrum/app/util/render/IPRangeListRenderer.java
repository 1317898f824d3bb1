package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.util.net.IPAddress;
import com.rendato.util.net.IPRange;
import com.rendato.util.net.InternetAddress;
import com.rendato.util.net.OctetString;

import java.io.ByteArrayInputStream;

/**
 * The IPRangeListRenderer class
 * <p/>
 * Generic IP Range list renderer.
 * Converts the binary data to a readable text
 */

public class IPRangeListRenderer extends DefaultRenderer {
  /**
   * Only OctetString sources are rendered. Anything else yields null.
   */
  @Override
  public Object render(Object source, RenderContext context) throws RenderException {
    Object rangeList = null;
    if (source != null && source instanceof OctetString) {
      OctetString octetstring = (OctetString) source;
      byte[] ba = octetstring.getAddress();
      rangeList = parseIPRangeList(ba);
    }
    return rangeList;
  }

  @Override
  public Class getRenderedClass(RenderContext context) {
    return String.class;
  }

  /*-----------------------------------------------------------------------------
   * parseIPRangeList: reads a count followed by low/high address pairs and
   * returns one range per line
   *-----------------------------------------------------------------------------*/
  private String parseIPRangeList(byte[] ba) throws RenderException {

    // An empty byte array yields null.
    String rangeList = null;

    if (ba.length > 0) {
      ByteArrayInputStream bais = new ByteArrayInputStream(ba);
      CsPackedInputStream is
              = new CsPackedInputStream(bais);
      try {
        // The layout is an int count followed by count pairs of low and high addresses, each read
        // from the stream in turn.
        int count = is.readInt();
        if (count > 0) {
          for (int i = 0; i < count; i++) {
            IPAddress lowIP = new InternetAddress(is);
            IPAddress highIP = new InternetAddress(is);
            IPRange range = new
                    IPRange(lowIP, highIP);
            // Ranges are joined by newlines with no trailing newline, e.g. two ranges give
            // "r1\nr2".
            if (i == 0) {
              rangeList = range.toString();
            } else {
              rangeList = rangeList + "\n" + range.toString();
            }
          }
        } else {
          // A zero or negative count gives this text instead of null.
          rangeList = new String("No IP ranges");
        }
      } catch (Exception e) {
        // A read failure is reported to the caller rather than returning a partial list.
        e.printStackTrace();
        throw new RenderException("Malformed IP range list", null, e);
      }

    }
    return rangeList;
  }
}
