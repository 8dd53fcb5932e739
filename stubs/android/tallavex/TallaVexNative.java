// Stand-in for the device's native bridge android.tallavex.TallaVexNative (vendor partition files, package signatures, update-auth params): works on this machine's files under DeviceRoot.
package android.tallavex;

import android.os.SystemProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class TallaVexNative {
    /** The vendor resource dir; a relative path names a file under it. */
    private static final String VENDOR_RES_DIR = "/data/vendor/res/";

    /** The certificates (DER or PEM files in a zip) that a package signature must chain to. */
    public static final String TRUSTED_CERTS = "/system/etc/security/otacerts.zip";

    /** The device secret that its update-auth identity is derived from, made on first use. */
    private static final String DEVICE_KEY = "/data/vendor/updateauth/device.key";

    private static final TallaVexNative INSTANCE = new TallaVexNative();

    private TallaVexNative() {
    }

    public static TallaVexNative getInstance() {
        return INSTANCE;
    }

    public boolean isVendorPathExist(String path) {
        return DeviceRoot.file(path).exists();
    }

    public String readVendorFile(String path) {
        try {
            return new String(Files.readAllBytes(DeviceRoot.file(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** A descriptor open for reading; it stays open while the caller holds it. */
    public FileDescriptor getVendorFile(String path) {
        try {
            return new FileInputStream(DeviceRoot.file(path)).getFD();
        } catch (IOException e) {
            return null;
        }
    }

    /** Creates (or truncates) the file and its folders with the given modes, open for writing. */
    public FileDescriptor createVendorFile(String path, int[] attributes) {
        File file = DeviceRoot.file(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !mkdirs(parent, attributes)) {
            return null;
        }
        try {
            FileDescriptor fd = new FileOutputStream(file).getFD();
            setMode(file, attributes, false);
            return fd;
        } catch (IOException e) {
            return null;
        }
    }

    /** True when the path existed and is gone. */
    public boolean removeVendorDir(String path) {
        File file = DeviceRoot.file(path);
        if (!file.exists()) {
            return false;
        }
        try (Stream<java.nio.file.Path> walk = Files.walk(file.toPath())) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException | java.io.UncheckedIOException e) {
            return false;
        }
        return !file.exists();
    }

    public boolean renameVendorDir(String oldPath, String newPath) {
        File from = DeviceRoot.file(oldPath);
        File to = DeviceRoot.file(newPath);
        if (!from.exists() || to.exists()) {
            return false;
        }
        to.getParentFile().mkdirs();
        try {
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** "count;entry;entry..." of everything under the path, each entry "path[d]" or "path[size]". */
    public String getVendorPathInfo(String path) {
        File root = DeviceRoot.file(path);
        if (!root.exists()) {
            return "";
        }
        List<String> entries = new ArrayList<>();
        try (Stream<java.nio.file.Path> walk = Files.walk(root.toPath())) {
            walk.skip(1).sorted().forEach(p -> entries.add(DeviceRoot.devicePath(p.toFile())
                    + (Files.isDirectory(p) ? "[d]" : "[" + p.toFile().length() + "]")));
        } catch (IOException | java.io.UncheckedIOException e) {
            return "";
        }
        return entries.size() + (entries.isEmpty() ? "" : ";" + String.join(";", entries));
    }

    /** Bytes of all files under the path, -1 when it does not exist. */
    public long getVendorPathSize(String path) {
        File root = DeviceRoot.file(path);
        if (!root.exists()) {
            return -1L;
        }
        try (Stream<java.nio.file.Path> walk = Files.walk(root.toPath())) {
            return walk.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        } catch (IOException | java.io.UncheckedIOException e) {
            return -1L;
        }
    }

    /** Copies the tree with the given modes and writes "copy_status:2" to "dest.dir_status" when done. */
    public boolean copyVendorRes(String sourcePath, String targetPath, int type, int[] attributes, int flags) {
        File source = DeviceRoot.file(sourcePath);
        File target = DeviceRoot.file(targetPath);
        if (!source.isDirectory()) {
            return false;
        }
        try (Stream<java.nio.file.Path> walk = Files.walk(source.toPath())) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) walk::iterator) {
                File to = new File(target, source.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) {
                    if (!to.isDirectory() && !mkdirs(to, attributes)) {
                        return false;
                    }
                } else {
                    Files.copy(p, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    setMode(to, attributes, false);
                }
            }
            String status = target.getPath().replaceAll("/+$", "") + ".dir_status";
            Files.write(new File(status).toPath(), "copy_status:2".getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 0 when every file of the zip is covered by a JAR signature whose signer is one of the trusted
     * certificates; 1 for an unsigned, partly signed or altered package, 2 for an untrusted signer,
     * -2 when the package or the certificates can't be read.
     */
    public int doVerifySignature(String path) {
        Set<Certificate> trusted = trustedCertificates();
        if (trusted.isEmpty()) {
            return -2;
        }
        try (JarFile jar = new JarFile(DeviceRoot.file(path), true)) {
            int files = 0;
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    in.transferTo(java.io.OutputStream.nullOutputStream());
                }
                CodeSigner[] signers = entry.getCodeSigners();
                if (signers == null) {
                    return 1;
                }
                if (!isTrusted(signers, trusted)) {
                    return 2;
                }
                files++;
            }
            return files > 0 ? 0 : 1;
        } catch (SecurityException e) {
            return 1;
        } catch (IOException e) {
            return -2;
        }
    }

    /** {"deviceId", "updateToken", "TokenHmac"} derived from the device secret and its serial number. */
    public String getUpdateAuthParams() {
        byte[] key = deviceKey();
        if (key == null) {
            return "";
        }
        String serial = SystemProperties.get("ro.serialno", "");
        String deviceId = hmac(key, "deviceId:" + serial).substring(0, 32);
        String updateToken = hmac(key, "updateToken:" + serial);
        String tokenHmac = "deviceId=" + deviceId + "&token=" + updateToken + "&hmac=" + hmac(key, deviceId + updateToken);
        try {
            return new JSONObject().put("deviceId", deviceId).put("updateToken", updateToken)
                    .put("TokenHmac", tokenHmac).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** Stores an auth answer of the form "data=...&sign=..." as path/updateauth/update_auth.sa. */
    public int saveUpdateAuth(String updateAuth, String path) {
        if (updateAuth == null || !updateAuth.startsWith("data=") || !updateAuth.contains("&sign=")) {
            return -1;
        }
        File file = DeviceRoot.file(path + "/updateauth/update_auth.sa");
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), updateAuth.getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static boolean isTrusted(CodeSigner[] signers, Set<Certificate> trusted) {
        for (CodeSigner signer : signers) {
            for (Certificate certificate : signer.getSignerCertPath().getCertificates()) {
                if (trusted.contains(certificate)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Set<Certificate> trustedCertificates() {
        Set<Certificate> certificates = new HashSet<>();
        File file = DeviceRoot.file(TRUSTED_CERTS);
        if (!file.isFile()) {
            return certificates;
        }
        try (ZipFile zip = new ZipFile(file)) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (!entry.isDirectory()) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        certificates.addAll(factory.generateCertificates(new ByteArrayInputStream(in.readAllBytes())));
                    }
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            certificates.clear();
        }
        return certificates;
    }

    private static synchronized byte[] deviceKey() {
        File file = DeviceRoot.file(DEVICE_KEY);
        try {
            if (!file.isFile()) {
                byte[] key = new byte[32];
                new SecureRandom().nextBytes(key);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), key);
            }
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    private static String hmac(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean mkdirs(File dir, int[] attributes) {
        File parent = dir.getParentFile();
        if (parent != null && !parent.isDirectory() && !mkdirs(parent, attributes)) {
            return false;
        }
        if (!dir.mkdir() && !dir.isDirectory()) {
            return false;
        }
        setMode(dir, attributes, true);
        return true;
    }

    /** attributes: {directory mode, file mode, uid, gid}; the modes are applied, owners are this machine's. */
    private static void setMode(File file, int[] attributes, boolean isDirectory) {
        if (attributes == null || attributes.length < 2) {
            return;
        }
        int mode = isDirectory ? attributes[0] : attributes[1];
        Set<PosixFilePermission> permissions = new HashSet<>();
        PosixFilePermission[] bits = {PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE,
            PosixFilePermission.OTHERS_READ, PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE,
            PosixFilePermission.GROUP_READ, PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE,
            PosixFilePermission.OWNER_READ};
        for (int i = 0; i < bits.length; i++) {
            if ((mode & (1 << i)) != 0) {
                permissions.add(bits[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(file.toPath(), permissions);
        } catch (IOException | UnsupportedOperationException e) {
            // The mode stays as created.
        }
    }
}
