// Stand-in for the update-center system service's parcel honor.updatecenter.PermissionIUpdate:
// the modes and owner to give a path.
package honor.updatecenter;

public class PermissionIUpdate {
    public int dirMode;

    public int fileMode;

    public int uid;

    public int gid;
}
