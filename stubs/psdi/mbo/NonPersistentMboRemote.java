// Stand-in for the host server's interface of a record that is never saved.
package psdi.mbo;

public interface NonPersistentMboRemote extends MboRemote
{
}
