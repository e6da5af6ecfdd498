// Stand-in for the host server's access modifiers of setValue.
package psdi.mbo;

public interface MboConstants
{
	/** Set the value even when the attribute is read-only. */
	long NOACCESSCHECK = 2L;
}
