// Stand-in for the update-center system service ("update.center"): privileged file work on update data.
package honor.updatecenter;

import com.hihonor.android.cust.HwCfgFilePolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A parameter package is unpacked into the download config directory (HwCfgFilePolicy), one
 * folder per cfgDir, and must hold its version.txt (else the folder installed before stays); a
 * rollback removes that folder. Answers 0 on
 * success, -1 otherwise.
 */
public final class UpdateCenterStandIn extends IUpdateCenter.Stub {
    private static final int OK = 0;

    private static final int FAILED = -1;

    @Override
    public int startUpdateParaZip(String zipPath, String installLocation, String cfgDir) {
        Path target = cfgFolder(cfgDir);
        if (target == null || !new File(zipPath).isFile()) {
            return FAILED;
        }
        // Unpacked beside the target, which is replaced only by a whole package: on failure the
        // installed version stays.
        Path unpacked = target.resolveSibling(target.getFileName() + ".unpacking");
        try {
            delete(unpacked);
            unpack(Paths.get(zipPath), unpacked);
            if (Files.isRegularFile(unpacked.resolve("version.txt"))) {
                delete(target);
                Files.move(unpacked, target);
                return OK;
            }
        } catch (IOException e) {
            // Falls through: the half-unpacked folder is removed.
        }
        try {
            delete(unpacked);
        } catch (IOException e) {
            return FAILED;
        }
        return FAILED;
    }

    @Override
    public int startRemovePara(String installLocation, String cfgDir) {
        Path target = cfgFolder(cfgDir);
        if (target == null || !Files.isDirectory(target)) {
            return FAILED;
        }
        try {
            delete(target);
            return OK;
        } catch (IOException e) {
            return FAILED;
        }
    }

    @Override
    public int saveParaChangeLog(String changeLogPath, String cfgDir) {
        Path target = cfgFolder(cfgDir);
        if (target == null || !Files.isDirectory(target) || !Files.isRegularFile(Paths.get(changeLogPath))) {
            return FAILED;
        }
        try {
            Files.copy(Paths.get(changeLogPath), target.resolve("changelog.xml"), StandardCopyOption.REPLACE_EXISTING);
            return OK;
        } catch (IOException e) {
            return FAILED;
        }
    }

    @Override
    public int deleteFileDir(String path) {
        try {
            delete(Paths.get(path));
            return OK;
        } catch (IOException e) {
            return FAILED;
        }
    }

    @Override
    public int changeOwner(String path, PermissionIUpdate permission) {
        try (Stream<Path> paths = Files.walk(Paths.get(path))) {
            for (Path each : (Iterable<Path>) paths::iterator) {
                Files.setPosixFilePermissions(each,
                        modes(Files.isDirectory(each) ? permission.dirMode : permission.fileMode));
                // As chown: -1 leaves the owner or group as it is.
                if (permission.uid >= 0) {
                    Files.setAttribute(each, "unix:uid", permission.uid);
                }
                if (permission.gid >= 0) {
                    Files.setAttribute(each, "unix:gid", permission.gid);
                }
            }
            return OK;
        } catch (IOException | UnsupportedOperationException | IllegalArgumentException e) {
            return FAILED;
        }
    }

    private static Path cfgFolder(String cfgDir) {
        if (cfgDir == null || cfgDir.isEmpty()) {
            return null;
        }
        Path root = Paths.get(HwCfgFilePolicy.DOWNLOAD_CFG_DIR).normalize();
        Path folder = root.resolve(cfgDir.startsWith("/") ? cfgDir.substring(1) : cfgDir).normalize();
        return folder.startsWith(root) && !folder.equals(root) ? folder : null;
    }

    private static void unpack(Path zip, Path target) throws IOException {
        Files.createDirectories(target);
        try (InputStream in = Files.newInputStream(zip); ZipInputStream entries = new ZipInputStream(in)) {
            for (ZipEntry entry = entries.getNextEntry(); entry != null; entry = entries.getNextEntry()) {
                Path file = target.resolve(entry.getName()).normalize();
                if (!file.startsWith(target)) {
                    throw new IOException("entry outside its folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(file);
                } else {
                    Files.createDirectories(file.getParent());
                    Files.copy(entries, file, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void delete(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(path)) {
            for (Path each : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(each);
            }
        }
    }

    private static Set<PosixFilePermission> modes(int mode) {
        Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        PosixFilePermission[] bits = PosixFilePermission.values();
        // values() runs OWNER_READ ... OTHERS_EXECUTE, i.e. from bit 8 down to bit 0 of the mode.
        for (int i = 0; i < bits.length; i++) {
            if ((mode & (1 << (bits.length - 1 - i))) != 0) {
                permissions.add(bits[i]);
            }
        }
        return permissions;
    }
}
