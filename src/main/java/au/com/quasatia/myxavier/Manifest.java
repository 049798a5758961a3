package au.com.quasatia.myxavier;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest
{
	public static final class permission
	{
		/**
		 * Prefixed with this app's package name; keep both in step.
		 */
		public final static String C2D_MESSAGE = "au.com.quasatia.myxavier.gcm.permission.C2D_MESSAGE";
	}
}
