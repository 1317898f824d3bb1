package com.rendato.spectrum.app.util.common;

public class Permissions
{
	public static final int NO_ACCESS = 0;
	public static final int READ_ACCESS = 1;
	public static final int WRITE_ACCESS = 2;

	// Convenience integer objects.
	public static final Integer NO_ACCESS_INT = new Integer( NO_ACCESS );
	public static final Integer READ_ACCESS_INT = new Integer( READ_ACCESS );
	public static final Integer WRITE_ACCESS_INT = new Integer( WRITE_ACCESS );


	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private Permissions() {}


	/**
	 * Retrieve an integer object containing the given permission value.
	 * @return An integer object or integer object constant depending on the value.
	 */
	public static Integer getInteger( int permissions )
	{
		// Returns one of the shared constants, never a new object. Any value other than NO_ACCESS
		// or WRITE_ACCESS, such as 5 or -1, maps to READ_ACCESS_INT.
		return(( permissions == NO_ACCESS ) ?
																				NO_ACCESS_INT :
																				( ( permissions == WRITE_ACCESS ) ?
																				WRITE_ACCESS_INT : READ_ACCESS_INT ) );
	}


	/**
	 * Determine if the given permission level can write.
	 * @param permissions The permission level to check.
	 * @return True if write access is allowed, false if set to any other level.
	 */
	public static boolean canWrite ( int permissions )
	{
		return( permissions == WRITE_ACCESS );
	}
	/**
	 * Determine if the given permission level can read.
	 * @param permissions The permission level to check.
	 * @return True if read access is allowed, false if set to any other level.
	 */
	public static boolean canRead ( int permissions )
	{
		// Write access implies read access.
		return( ( permissions == WRITE_ACCESS ) || ( permissions == READ_ACCESS ) );
	}

	/**
	 * Determine if the integer object is set to write access.
	 * @param permissions The integer object to check.
	 * @return True if write access is allowed.
	 */
	public static boolean canWrite( Integer permissions )
	{
		// A null Integer counts as no access, here and in canRead.
		return( ( permissions != null ) && canWrite( permissions.intValue() ) );
	}

	public static boolean canRead( Integer permissions )
	{
		return( ( permissions != null ) && canRead( permissions.intValue() ) );
	}

	public static String toString( int permissions )
	{
		// As in getInteger, any unknown value is reported as "READ".
		return(( permissions == NO_ACCESS ) ?
																					"NO_ACCESS" :
																					( ( permissions == WRITE_ACCESS ) ?
																					"READ/WRITE" : "READ" ) );

	}

	public static String toString( Integer permissions )
	{
		return( ( permissions == null) ? "NULL" : toString( permissions.intValue() ) );
	}
}
