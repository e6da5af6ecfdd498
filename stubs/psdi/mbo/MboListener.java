// Stand-in for the host server's hook on saved records: told of each record written, with
// INSERT, UPDATE or DELETE.
package psdi.mbo;

public interface MboListener
{
	void saved(Mbo mbo, String change);
}
