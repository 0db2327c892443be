/*
 * Unpacks the AARs under target/aar/all for an Android build: main walks them in name order and
 * hands each to unpack, which sends every jar inside to extractJar and, for AARs that are not
 * test-only, copies the res/ files into a folder of their own under target/android/libres. Each
 * AAR that brought resources adds its folder as a further -S to one aapt command, which is started
 * only after the loop has finished. If aapt exits nonzero, the JVM stops with status 1 before the
 * properties file is written.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in the initialize phase, since Maven itself can neither put an AAR on a
 * class path nor make R:
 * - unpacks the classes of each AAR (target/aar/all) into target/classes, or into
 *   target/test-classes for the AARs only the tests use (those missing from target/aar/main);
 * - copies each library's resources, rewritten where Debian's aapt (v1) rejects them;
 * - runs aapt to make R.java (target/android/r) and the resource APK Robolectric reads;
 * - writes Robolectric's test_config.properties.
 * Arguments: the project folder and the library packages that get an R of their own.
 */
public class PrepareAndroid {
    /**
     * Turns a self-closing <id name="x"/> into <item type="id" name="x"/>; for example <id
     * name="foo"/> becomes <item type="id" name="foo"/>.
     */
    private static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Drops one format attribute written just before or just after an android: name inside <attr,
     * keeping the rest of the tag; for example <attr format="string" name="android:text" becomes
     * <attr name="android:text".
     */
    private static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?(name=\"android:[^\"]+\")(?:\\s+format=\"[^\"]*\")?");
    /**
     * The two alternatives cover type before name and name before type, so exactly one of groups 1
     * and 2 holds the id.
     */
    private static final Pattern DECLARED_ID = Pattern.compile("<item\\s+(?:type=\"id\"\\s+name=\"([^\"]+)\"|name=\"([^\"]+)\"\\s+type=\"id\")");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path android = target.resolve("android");
        Path mainAars = target.resolve("aar/main");
        Path libRes = android.resolve("libres");
        // Clearing libres first keeps folders of AARs that are no longer present out of this run.
        deleteTree(libRes);
        Files.createDirectories(libRes);

        // The project's own res comes first, ahead of every library folder; --auto-add-overlay
        // lets the later -S folders add resources the earlier ones lack.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        try (Stream<Path> aars = Files.list(target.resolve("aar/all"))) {
            // Sorting fixes the order of the -S folders, so builds repeat the same way whatever
            // order the directory listing gives.
            for (Path aar : aars.sorted().toList()) {
                String name = aar.getFileName().toString();
                // An AAR counts as test-only when no file of the same name sits in aar/main; it
                // then gets test-classes and a null res, so its resources never reach aapt.
                boolean testOnly = !Files.exists(mainAars.resolve(name));
                Path res = libRes.resolve(name.replace(".aar", ""));
                if (unpack(aar, target.resolve(testOnly ? "test-classes" : "classes"), testOnly ? null : res)) {
                    command.add("-S");
                    command.add(res.toString());
                }
            }
        }
        Path rDir = android.resolve("r");
        Files.createDirectories(rDir);
        Path apk = android.resolve("resources.ap_");
        // args[1] is passed as a single argument, so every extra package has to arrive in that one
        // string.
        command.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rDir.toString(), "-F", apk.toString(),
                "--custom-package", "com.ralrenia", "--extra-packages", args[1]));
        // inheritIO sends aapt's output and errors straight to this process's console.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            System.exit(1);
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + apk + "\n"
                        + "android_custom_package=com.ralrenia\n");
    }

    /** Unpacks one AAR; returns whether it brought resources into res (null: leave them out). */
    private static boolean unpack(Path aar, Path classes, Path res) throws IOException {
        // Sorted sets give r_txt_ids.xml the same content on every run.
        Set<String> rIds = new TreeSet<>();
        Set<String> declaredIds = new TreeSet<>();
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : zip.stream().toList()) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    extractJar(zip.getInputStream(entry), classes);
                } else if (res != null && name.equals("R.txt")) {
                    // Only lines of the form "int id <name> <value>" are kept; other resource
                    // types and styleable lines fail the check.
                    for (String line : new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        String[] parts = line.trim().split(" ");
                        if (parts.length >= 3 && parts[0].equals("int") && parts[1].equals("id")) {
                            rIds.add(parts[2]);
                        }
                    }
                } else if (res != null && name.startsWith("res/")) {
                    hasRes = true;
                    // Cutting the four characters of "res/" maps res/layout/a.xml to layout/a.xml
                    // under this library's folder.
                    Path out = res.resolve(name.substring(4));
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.getInputStream(entry).readAllBytes();
                    // startsWith also matches qualified folders such as values-v21; files outside
                    // values folders are copied unchanged.
                    if (name.startsWith("res/values") && name.endsWith(".xml")) {
                        String xml = new String(data, StandardCharsets.UTF_8);
                        xml = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
                        xml = ANDROID_ATTR_FORMAT.matcher(xml).replaceAll("<attr $1");
                        // The scan runs after ID_TAG has rewritten the XML, so ids first written
                        // as <id> tags are counted as declared too.
                        Matcher declared = DECLARED_ID.matcher(xml);
                        while (declared.find()) {
                            declaredIds.add(declared.group(1) != null ? declared.group(1) : declared.group(2));
                        }
                        data = xml.getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(out, data);
                }
            }
        }
        // Without res/ entries, no ids file is written and main adds no -S for this AAR.
        if (!hasRes) {
            return false;
        }
        // Ids the library's own files use as @id without declaring them.
        rIds.removeAll(declaredIds);
        // If R.txt lists a and b and the values files declare a, the file declares only b; an
        // empty <resources/> list is still written when nothing is left.
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : rIds) {
            ids.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        Files.createDirectories(res.resolve("values"));
        Files.writeString(res.resolve("values/r_txt_ids.xml"), ids.append("</resources>\n"));
        return true;
    }

    private static void extractJar(InputStream jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // endsWith also catches module-info.class files nested below the jar's root.
                if (entry.isDirectory() || entry.getName().endsWith("module-info.class")) {
                    continue;
                }
                Path out = classes.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                // readAllBytes reads only the current entry; a class that appears in more than one
                // jar ends up as the copy from the jar unpacked last.
                Files.write(out, in.readAllBytes());
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse path order puts each directory after its contents, so it is already empty
            // when it is deleted.
            for (Path path : paths.sorted((a, b) -> b.compareTo(a)).toList()) {
                Files.delete(path);
            }
        }
    }
}
