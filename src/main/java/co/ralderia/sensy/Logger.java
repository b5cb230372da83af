/*
 * Wraps java.util.logging with an off switch: a disabled logger keeps no delegate and drops every
 * message, and error logs at SEVERE level.
 */
package co.ralderia.sensy;

public class Logger
{
	private java.util.logging.Logger logger = null;

	public Logger( String name ) {
		this( name, false );
	}

	public Logger( String name, boolean disabled ) {
		if ( !disabled )
		 	logger = java.util.logging.Logger.getLogger( name );
	}

	public void info( String msg )
	{
		if ( logger != null )
			logger.info( msg );
	}

	public void warning( String msg )
	{
		if ( logger != null )
			logger.warning( msg );
	}

	public void error( String msg )
	{
		if ( logger != null )
			logger.severe( msg );
	}
}
