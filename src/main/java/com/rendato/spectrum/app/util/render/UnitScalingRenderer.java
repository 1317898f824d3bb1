/*
 * Scales a non-negative count to the largest unit that holds at least one whole unit and appends
 * that unit's label. Subclasses supply the labels, smallest first, and the multiplier between
 * neighbouring units.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.common.Gauge;

import java.text.NumberFormat;

public abstract class 
UnitScalingRenderer 
extends DefaultRenderer {
	
    protected abstract String[] getUnitLabels();
    
    protected abstract long getScalingMultiplier();
    
	static private NumberFormat format;	

	static {
		format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(2);
	}

    public 
    UnitScalingRenderer() {
        super();
    }
    
    
	/** Renders a value in the appropriate scaling.
	 *  E.g. convert 10485760 bytes to  "10 MB". 
	 */
	public Object
    render(
        final Object            source, 
        final RenderContext     context
    )    throws RenderException 
	{				
		String result = ""; 
		long numberToScale = 0;
		boolean rend = false;

		if (source instanceof Gauge) {
			numberToScale = ((Gauge) source).longValue();
			rend = true;
		} else if (source instanceof Long) {
			numberToScale = ((Long) source).longValue();
			rend = true;
		} else if (source instanceof Integer) {
            // The int is widened as an unsigned 32-bit value, so -1 becomes 4294967295 rather than
            // "Invalid Value".
            numberToScale = ((Integer) source).intValue() & 0xffffffffL;
			rend = true;
		}

		if (rend) {

			// Negative values cannot be scaled.
			if ( numberToScale < 0 ) {
				result = "Invalid Value";
			} else {

				final long scalingMultiplier = getScalingMultiplier();
				final String[] unitLabels = getUnitLabels();
				// The search starts at the largest label. With multiplier 1024 and four labels,
				// 10485760 first tries 1024^3, whose quotient is 0. It then tries 1024^2 =
				// 1048576, which gives 10 at index 2.
				int i = unitLabels.length -1;
				long scalingDivisor = (long) Math.pow(scalingMultiplier, i);

				// Step down to the largest unit that fits the number.
				if (numberToScale > 0L) {
					while (numberToScale / scalingDivisor == 0) {
						i--;
						scalingDivisor = (long) Math.pow(scalingMultiplier, i);
					}
				} else {
					// Zero divides to 0 at every size, so it skips the search and takes the first
					// label with divisor 1.
					i = 0;
				}

				// Get the correct scaling.
				if ( numberToScale % scalingDivisor > 0 ) {
					result = format.format((double) numberToScale / scalingDivisor);
				} else { 
					result = Long.toString(numberToScale / scalingDivisor);
				}

				result += " " + unitLabels[i];
			}

		}

		return result;
	}

}
