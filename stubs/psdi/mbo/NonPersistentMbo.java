// Stand-in for the host server's record that is never saved.
package psdi.mbo;

public class NonPersistentMbo extends Mbo implements NonPersistentMboRemote
{
	public NonPersistentMbo(MboSet ms)
	{
		super(ms);
	}
}
