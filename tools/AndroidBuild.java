/*
 * Runs one Android build step per call, chosen by the first argument, using the JDK plus an
 * external aapt process. The aars step fills a shared classes directory and one resource folder
 * per library, named by artifactName. The aapt step later reads those folders, so aars must run
 * before it. Class files pass through relocateClass, which rewrites only constant-pool strings
 * through replace, both when unpacking (with the JETIFY pair) and in relocate. The aars, aapt and
 * relocate steps compare file timestamps first and return early when their output is newer than
 * their input.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android steps of the Maven build, JDK only (run with `java tools/AndroidBuild.java MODE ...` from antrun):
 *   aars DIR CLASSES RES [SKIP]  unpack each .aar in DIR (but those in SKIP): classes.jar and libs/*.jar (jetified) into CLASSES, res/ (minus the
 *                             attr formats aapt1 cannot read), the manifest's package and R.txt into RES/NAME/
 *   aapt RES OUT APK          run Debian's aapt over src/main/res and each library's res: R.java into OUT, resources into APK
 *   relocate IN OUT A=B ...   copy a jar, renaming the prefixes A to B in its classes' constant pools and its text files
 *   testconfig FILE APK       write Robolectric's test_config.properties
 */
public class AndroidBuild {
    /**
     * Left out of --extra-packages, since aapt already writes R for the manifest's own package,
     * and written as the custom package in the test config.
     */
    static final String PACKAGE = "com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream";
    /** Libraries whose res must come first: a consumer before the libraries it uses (the first -S wins). */
    static final List<String> FIRST = List.of("com.google.android.material.material", "androidx.appcompat.appcompat",
            "androidx.appcompat.appcompat-resources", "androidx.fragment.fragment", "androidx.recyclerview.recyclerview");

    public static void main(String[] args) throws Exception {
        // Only aars has an optional argument (SKIP). A missing required argument fails with an
        // array index exception, and an unknown mode throws.
        switch (args[0]) {
            case "aars": aars(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]), args.length > 4 ? Paths.get(args[4]) : null); break;
            case "aapt": aapt(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3])); break;
            case "relocate": relocate(Paths.get(args[1]), Paths.get(args[2]), Arrays.copyOfRange(args, 3, args.length)); break;
            case "testconfig": testConfig(Paths.get(args[1]), Paths.get(args[2])); break;
            default: throw new IllegalArgumentException(args[0]);
        }
    }

    static String artifactName(Path aar) {
        // Strips the version and an optional letter suffix. For example,
        // "androidx.appcompat.appcompat-1.2.0.aar" gives "androidx.appcompat.appcompat", the form
        // FIRST uses, and "x-1.0-alpha.aar" gives "x".
        return aar.getFileName().toString().replaceAll("-[0-9][^-]*(-[a-z]+)?\\.aar$", "");
    }

    static void aars(Path dir, Path classes, Path res, Path skip) throws IOException {
        if (!Files.isDirectory(dir)) return;
        List<Path> list;
        // Sorting fixes the unpack order; since every jar writes into the same CLASSES tree, a
        // class found in two aars ends up as the copy from the later file name.
        try (Stream<Path> s = Files.list(dir)) { list = s.filter(p -> p.toString().endsWith(".aar"))
                .filter(p -> skip == null || !Files.exists(skip.resolve(p.getFileName()))).sorted().collect(Collectors.toList()); }
        for (Path aar : list) {
            Path out = res.resolve(artifactName(aar));
            Path stamp = out.resolve("unpacked");
            // The stamp is skipped only while it is at least as new as the aar and CLASSES still
            // exists, so deleting the shared classes directory forces every aar to unpack again.
            if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0
                    && Files.isDirectory(classes)) continue;
            Files.createDirectories(out);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (name.startsWith("res/")) {
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // Only XML resources go through fixAttrs; images and other binary files
                        // are copied byte for byte.
                        if (name.endsWith(".xml")) data = fixAttrs(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        write(out.resolve(name), data);
                    } else if (name.equals("R.txt") || name.equals("AndroidManifest.xml")) {
                        write(out.resolve(name), zip.getInputStream(e).readAllBytes());
                    }
                }
            }
            // The stamp is written last, so an unpack that throws part-way leaves no stamp and is
            // redone on the next run.
            Files.write(stamp, new byte[0]);
        }
    }

    /** aapt1 refuses a format on an android: attribute inside declare-styleable (constraintlayout 2.0.4). */
    static String fixAttrs(String xml) {
        // Two passes cover both attribute orders: format before name, then name before format. For
        // example, <attr format="string" name="android:text"/> becomes <attr
        // name="android:text"/>. Attributes whose name lacks the android: prefix keep their
        // format.
        return xml.replaceAll("(<attr\\s+)format=\"[^\"]*\"\\s+(name=\"android:[^\"]*\")", "$1$2")
                  .replaceAll("(<attr\\s+name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1");
    }

    /** What Jetifier would do for the support-library classes that a served library still calls. */
    static final List<byte[][]> JETIFY = List.<byte[][]>of(new byte[][]{
            "android/support/v4/view/ViewCompat".getBytes(StandardCharsets.UTF_8),
            "androidx/core/view/ViewCompat".getBytes(StandardCharsets.UTF_8)});

    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            // module-info and META-INF files are dropped, except .kotlin_module files, which are
            // kept.
            if (e.isDirectory() || name.equals("module-info.class")
                    || (name.startsWith("META-INF/") && !name.endsWith(".kotlin_module"))) continue;
            // readAllBytes on a ZipInputStream stops at the end of the current entry, so each
            // entry is read separately.
            byte[] data = jar.readAllBytes();
            // Only the slash form of the JETIFY name is listed, so the ViewCompat rewrite matches
            // internal class names, not dotted strings.
            write(classes.resolve(name), name.endsWith(".class") ? relocateClass(data, JETIFY) : data);
        }
    }

    static void write(Path path, byte[] data) throws IOException {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    }

    static void aapt(Path res, Path out, Path apk) throws Exception {
        Path manifest = Paths.get("src/main/AndroidManifest.xml");
        Path appRes = Paths.get("src/main/res");
        Path assets = Paths.get("src/main/assets");
        long newest = Math.max(newest(appRes), Math.max(newest(manifest), newest(assets)));
        // Only the app's manifest, res and assets are timed here. The APK is rebuilt when any of
        // them is newer or when the R.java directory is gone.
        if (Files.exists(apk) && Files.getLastModifiedTime(apk).toMillis() > newest && Files.isDirectory(out)) return;
        List<Path> libs;
        try (Stream<Path> s = Files.list(res)) { libs = s.filter(Files::isDirectory).collect(Collectors.toList()); }
        // Libraries named in FIRST sort by their index there. The others get FIRST.size() and
        // follow in path order; for example, material gets 0, appcompat 1, and all unlisted ones
        // 5.
        libs.sort(Comparator.comparingInt((Path p) -> {
            int i = FIRST.indexOf(p.getFileName().toString());
            return i < 0 ? FIRST.size() : i;
        }).thenComparing(Path::toString));
        // The app's own res is the first -S, so it wins over every library. --auto-add-overlay
        // lets later resource sets add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-S", appRes.toString()));
        Set<String> packages = new TreeSet<>();
        for (Path lib : libs) {
            if (Files.isDirectory(lib.resolve("res"))) { cmd.add("-S"); cmd.add(lib.resolve("res").toString()); }
            Path libManifest = lib.resolve("AndroidManifest.xml");
            // A library counts only if it has res or an R.txt, plus a manifest with a package
            // attribute. The TreeSet removes duplicate packages and sorts them, giving a stable
            // --extra-packages list.
            if ((Files.isDirectory(lib.resolve("res")) || Files.exists(lib.resolve("R.txt"))) && Files.exists(libManifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(libManifest));
                if (m.find() && !m.group(1).equals(PACKAGE)) packages.add(m.group(1));
            }
        }
        // When the app has no assets directory, an empty one is created under target and passed to
        // -A.
        if (!Files.isDirectory(assets)) assets = Files.createDirectories(Paths.get("target/empty-assets"));
        cmd.addAll(List.of("-A", assets.toString(), "-J", out.toString(), "--extra-packages", String.join(":", packages),
                "-F", apk.toString()));
        Files.createDirectories(out);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read fully before waitFor, so aapt cannot block on a full pipe; stderr is
        // merged into it so a failure prints everything.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(output);
            // Deleting the APK on failure makes the timestamp check at the top rerun aapt next
            // time instead of keeping a stale file.
            Files.deleteIfExists(apk);
            throw new IllegalStateException("aapt failed");
        }
    }

    static long newest(Path path) throws IOException {
        // A missing path counts as 0. A plain file gives its own time, and a directory gives the
        // newest time of itself and everything below it.
        if (!Files.exists(path)) return 0;
        try (Stream<Path> s = Files.walk(path)) {
            return s.mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
        }
    }

    static void relocate(Path in, Path out, String[] mappings) throws IOException {
        // The mappings are not part of the check, so changing only the A=B arguments reuses an
        // output that is newer than the input.
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) > 0) return;
        List<byte[][]> pairs = new ArrayList<>();
        for (String m : mappings) {
            // The limit of 2 lets B contain '='. An argument with no '=' throws an array index
            // exception.
            String[] ab = m.split("=", 2);
            pairs.add(new byte[][]{ab[0].getBytes(StandardCharsets.UTF_8), ab[1].getBytes(StandardCharsets.UTF_8)});
            // Each mapping also gets a dotted form, so "a/b=c/d" renames "a.b" to "c.d" in strings
            // and text files.
            pairs.add(new byte[][]{ab[0].replace('/', '.').getBytes(StandardCharsets.UTF_8), ab[1].replace('/', '.').getBytes(StandardCharsets.UTF_8)});
        }
        Files.createDirectories(out.getParent());
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
             ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                byte[] data = zin.readAllBytes();
                String name = e.getName();
                if (name.endsWith(".class")) data = relocateClass(data, pairs);
                else if (!e.isDirectory()) data = replace(data, pairs);
                // Entry names go through the same pairs, so class paths move with their packages.
                // Only the name of the old entry is carried over.
                zout.putNextEntry(new ZipEntry(new String(replace(name.getBytes(StandardCharsets.UTF_8), pairs), StandardCharsets.UTF_8)));
                zout.write(data);
                zout.closeEntry();
            }
        }
    }

    /** Rewrites the UTF8 entries of a class file's constant pool; the rest of the file is copied as it is. */
    static byte[] relocateClass(byte[] c, List<byte[][]> pairs) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Copies the magic number, then the minor and major version as one int.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indexes run from 1 to count-1. The count and the entry order are kept, so every
        // index elsewhere in the class stays valid.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int size;
            switch (tag) {
                case 1:
                    byte[] s = new byte[in.readUnsignedShort()];
                    in.readFully(s);
                    s = replace(s, pairs);
                    // Only UTF8 entries change length. Their two-byte length prefix is rewritten
                    // to the new byte count.
                    out.writeShort(s.length);
                    out.write(s);
                    continue;
                // Long and double constants take two pool slots, so the index skips one.
                case 5: case 6: size = 8; i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: size = 4; break;
                // A MethodHandle holds a one-byte kind plus a two-byte index.
                case 15: size = 3; break;
                case 7: case 8: case 16: case 19: case 20: size = 2; break;
                // An unknown tag throws, since guessing its size would misread everything after
                // it.
                default: throw new IOException("constant pool tag " + tag);
            }
            byte[] b = new byte[size];
            in.readFully(b);
            out.write(b);
        }
        // Everything after the constant pool is copied unchanged.
        out.write(in.readAllBytes());
        return bytes.toByteArray();
    }

    /**
     * Scans left to right; at each position the first pair in list order whose A matches is
     * replaced. Matching text is not scanned again, and A may match anywhere, not only at a name
     * boundary. For example, with a/b=c/d, "La/b/X;" becomes "Lc/d/X;". When nothing matches, the
     * same array is returned.
     */
    static byte[] replace(byte[] s, List<byte[][]> pairs) {
        ByteArrayOutputStream out = null;
        int copied = 0;
        outer:
        for (int i = 0; i < s.length; ) {
            for (byte[][] pair : pairs) {
                byte[] a = pair[0];
                if (i + a.length <= s.length && Arrays.equals(s, i, i + a.length, a, 0, a.length)) {
                    if (out == null) out = new ByteArrayOutputStream();
                    out.write(s, copied, i - copied);
                    out.write(pair[1], 0, pair[1].length);
                    i += a.length;
                    copied = i;
                    continue outer;
                }
            }
            i++;
        }
        if (out == null) return s;
        out.write(s, copied, s.length - copied);
        return out.toByteArray();
    }

    static void testConfig(Path file, Path apk) throws IOException {
        // Paths are written as absolute paths. The merged-manifest entry points at the app's
        // source manifest.
        String text = "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=" + PACKAGE + "\n";
        write(file, text.getBytes(StandardCharsets.UTF_8));
    }
}
