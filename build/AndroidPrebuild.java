/*
 * Prepares an Android app's dependencies and resources for a plain JVM build: main finds each AAR
 * in the build dir, unpacks and patches its resources, and copies its jar contents into the class
 * output dirs. It then orders the AARs and links all resource trees with aapt into an apk, R
 * sources and an R.txt, from which library R classes are derived. main sets the static base and
 * build first, and runAapt and writeTestConfig read them. explode fills each Aar's package, R
 * presence and pom dependencies, so it must run before extractClasses, order and runAapt. Stamp
 * files (.exploded, .aar-stamps, aapt-command.txt) let an unchanged input skip its step on the
 * next run.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin, phase generate-sources) with `java AndroidPrebuild.java ...`:
 *  1. explodes every AAR that maven-dependency-plugin copied into target/aar-files/{main,test}
 *     (layout g/a/v/a-v.aar + .pom) into target/aars/{main,test}/<group>_<artifact>/;
 *  2. extracts each AAR's classes.jar and libs/*.jar into target/classes (main) or target/test-classes (test),
 *     which both kotlinc, javac, surefire and exec see with no further configuration;
 *  3. runs aapt once over the app's res and assets and every AAR's (dependents before their dependencies, as the
 *     first -S or -A wins; AAR res first rewritten where aapt2 syntax trips aapt 1), writing the app's R.java,
 *     R.txt and the binary resources apk, then an R class for each library package that ships a
 *     non-empty R.txt, with the app's IDs (as AGP regenerates library R classes at app build time);
 *     (test-only AARs are linked too; their R classes go to target/generated-test-sources/r);
 *  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
 * Usage: java AndroidPrebuild.java basedir buildDir aapt frameworkApk
 */
public class AndroidPrebuild {
    /**
     * Absolute project dir and build dir, set from the first two arguments before any other method
     * runs.
     */
    static Path base, build;

    public static void main(String[] a) throws Exception {
        long t0 = System.currentTimeMillis();
        base = Paths.get(a[0]).toAbsolutePath();
        build = Paths.get(a[1]).toAbsolutePath();
        String aapt = a[2];
        Path framework = Paths.get(a[3]);
        Path classes = build.resolve("classes"), testClasses = build.resolve("test-classes");
        List<Aar> aars = new ArrayList<>();
        for (String scope : List.of("main", "test")) {
            Path files = build.resolve("aar-files").resolve(scope);
            if (!Files.isDirectory(files)) continue;
            try (Stream<Path> s = Files.walk(files)) {
                // Sorting fixes the AAR order from run to run, which decides which AAR keeps an
                // unrenamed kotlin_module name and the input order given to order().
                for (Path f : s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                    Path rel = files.relativize(f);               // g/r/o/u/p/artifact/version/artifact-version.aar
                    // Example: rel org/foo/bar/2.1/bar-2.1.aar has n = 5, so the artifact is name
                    // 2, "bar", and the group is subpath(0, 2), "org/foo", giving "org.foo".
                    int n = rel.getNameCount();
                    String artifact = rel.getName(n - 3).toString();
                    String group = rel.subpath(0, n - 3).toString().replace(File.separatorChar, '.');
                    Aar aar = new Aar(scope, group, artifact, f);
                    // The version is not part of the dir name, so a new version of an artifact
                    // reuses its dir; explode re-unpacks it when the new AAR is newer than the
                    // stamp.
                    aar.dir = build.resolve("aars").resolve(scope).resolve(group + "_" + artifact);
                    aars.add(aar);
                }
            }
        }
        // Shared by every AAR of both scopes: it maps each kotlin_module entry name to the
        // group:artifact that first wrote it, so clashes are found across main and test too.
        Map<String, String> moduleFiles = new HashMap<>();
        for (Aar aar : aars) {
            aar.explode();
            aar.extractClasses(aar.scope.equals("main") ? classes : testClasses, moduleFiles);
        }
        // Macros are read from every AAR, not only the freshly exploded ones, because a fresh
        // AAR's res may refer to a macro that an unchanged AAR defines.
        Map<String, String> macros = new HashMap<>();
        for (Aar aar : aars) {
            Path m = aar.dir.resolve(".macros");
            // Each line is "name<TAB>value", split at the first tab, as fixValues writes them; a
            // later AAR's macro overwrites an earlier one of the same name.
            if (Files.exists(m)) for (String l : Files.readAllLines(m)) { int t = l.indexOf('\t'); macros.put(l.substring(0, t), l.substring(t + 1)); }
        }
        // Only AARs exploded in this run still hold @macro/ references; older trees were already
        // expanded.
        for (Aar aar : aars) if (aar.fresh) expandMacros(aar.dir.resolve("res"), macros);
        List<Aar> ordered = order(aars);
        runAapt(aapt, framework, ordered);
        writeTestConfig(testClasses);
        System.out.printf("[android-prebuild] %d AARs (%d with R classes), aapt + config in %d ms%n",
                aars.size(), aars.stream().filter(x -> x.hasR).count(), System.currentTimeMillis() - t0);
    }

    /**
     * dir is set by main before explode; pkg, hasR and deps are filled in by explode; fresh is
     * true only when this run unpacked the AAR.
     */
    static final class Aar {
        final String scope, group, artifact; final Path file; Path dir; String pkg; boolean hasR, fresh; List<String> deps = new ArrayList<>();
        Aar(String scope, String group, String artifact, Path file) { this.scope = scope; this.group = group; this.artifact = artifact; this.file = file; }
        /**
         * The group:artifact key matched against pom dependencies in order() and reported as the
         * owner of kotlin_module names.
         */
        String ga() { return group + ":" + artifact; }

        void explode() throws IOException {
            Path stamp = dir.resolve(".exploded");
            // The AAR is re-unpacked when the stamp is missing or older than the .aar, so its
            // patched res always comes from one unpacking.
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(file)) < 0) {
                // The old tree is removed first, so files dropped from a new AAR version do not
                // remain.
                deleteTree(dir);
                Files.createDirectories(dir);
                try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
                    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                        String name = e.getName();
                        if (e.isDirectory() || name.contains("..")) continue;
                        if (!(name.equals("classes.jar") || name.startsWith("libs/") || name.equals("R.txt")
                                || name.equals("AndroidManifest.xml") || name.startsWith("res/") || name.startsWith("assets/"))) continue;
                        java.util.regex.Matcher v = Pattern.compile("^res/[^/]*-v(\\d+)/").matcher(name);
                        // Resource dirs with an API qualifier above 29 are not unpacked:
                        // "res/values-v31/values.xml" gives 31 and is skipped, while
                        // "res/values-v21/" is kept.
                        if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
                        Path out = dir.resolve(name);
                        Files.createDirectories(out.getParent());
                        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                fixValues(dir.resolve("res"), dir.resolve(".macros"));
                declareIds(dir.resolve("res"), dir.resolve("res/values"));
                fresh = true;
                // The stamp is written only after unpacking and rewriting have finished, so an
                // interrupted run unpacks again.
                Files.write(stamp, new byte[0]);
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            // The first package="..." attribute of the manifest; pkg stays null when there is no
            // manifest or no such attribute.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.exists(manifest) ? Files.readString(manifest) : "");
            pkg = m.find() ? m.group(1) : null;
            Path r = dir.resolve("R.txt");
            // An R class is made only for an AAR with both a package and a non-empty R.txt.
            hasR = pkg != null && Files.exists(r) && Files.size(r) > 0;
            Path pom = Paths.get(file.toString().replaceAll("\\.aar$", ".pom"));
            if (Files.exists(pom)) {
                // Versions in dependencyManagement are not dependencies, so that section is
                // removed before the dependencies are matched.
                String xml = Files.readString(pom).replaceAll("(?s)<dependencyManagement>.*?</dependencyManagement>", "");
                Matcher d = Pattern.compile("(?s)<dependency>.*?<groupId>([^<]+)</groupId>\\s*<artifactId>([^<]+)</artifactId>").matcher(xml);
                while (d.find()) deps.add(d.group(1).trim() + ":" + d.group(2).trim());
            }
        }

        /** classes.jar and libs/*.jar into the class output dir; kotlin_module name clashes get renamed.
         *  A stamp per AAR in <dest>/.aar-stamps (listing its kotlin_module files) skips unchanged AARs. */
        void extractClasses(Path dest, Map<String, String> moduleFiles) throws IOException {
            // One stamp per AAR under the destination dir, listing the kotlin_module names it
            // wrote.
            Path stamp = dest.resolve(".aar-stamps").resolve(group + "_" + artifact);
            if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(file)) >= 0) {
                // A skipped AAR still registers its module names, so a later AAR that ships the
                // same name is renamed rather than overwriting it.
                for (String m : Files.readAllLines(stamp)) moduleFiles.putIfAbsent(m, ga());
                return;
            }
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
            List<String> modules = new ArrayList<>();
            for (Path jar : jars) {
                try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
                    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                        String name = e.getName();
                        // These entries describe a single jar (manifest, signature files, module
                        // descriptor, multi-release copies), so they are not merged into the
                        // shared class dir.
                        if (e.isDirectory() || name.contains("..") || name.endsWith("module-info.class")
                                || name.startsWith("META-INF/versions/") || name.equals("META-INF/MANIFEST.MF")
                                || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
                        if (name.startsWith("META-INF/") && name.endsWith(".kotlin_module")) {
                            String owner = moduleFiles.putIfAbsent(name, ga());
                            if (owner != null && !owner.equals(ga())) {
                                // Example: a second AAR "baz" shipping META-INF/core.kotlin_module
                                // writes META-INF/baz__core.kotlin_module. Entries from the same
                                // AAR keep their name.
                                name = name.replace("META-INF/", "META-INF/" + artifact + "__");
                                System.out.println("[android-prebuild] kotlin_module clash with " + owner + ": " + ga() + " -> " + name);
                            }
                            modules.add(name);
                        }
                        Path out = dest.resolve(name);
                        Files.createDirectories(out.getParent());
                        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            Files.createDirectories(stamp.getParent());
            // The stamp is written after every jar is copied, so an interrupted extraction is
            // redone on the next run.
            Files.write(stamp, modules);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // AAR res/ is written for aapt2; these rewrites make it acceptable to aapt (1):
    //   <id name="x"/>                 -> <item type="id" name="x"/>
    //   <macro name="m">v</macro>       -> dropped; @macro/m replaced by v in every res file (expandMacros)
    //   <dimen name="x">30%</dimen>    -> <item type="dimen" format="fraction" name="x">30%</item>
    //   <attr name="android:x" format=..> inside a styleable -> format dropped (aapt: "already defined")
    //   @id/x used before (or in another file than) its @+id/x -> every @+id is also declared in values
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * The leading \s* removes the element's indentation along with it; (?s) lets a value span
     * lines.
     */
    static final Pattern MACRO = Pattern.compile("(?s)\\s*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>");
    /**
     * Only a plain number with % or %p matches, e.g. "-12.5%p"; any other dimen is left as it is.
     */
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    /**
     * Matches the whole opening tag, self-closing or not, of any attr whose name is in the android
     * namespace.
     */
    static final Pattern ANDROID_ATTR_TAG = Pattern.compile("<attr\\b[^>]*\\bname=\"android:[^\"]+\"[^>]*>");
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    /**
     * Rewrites only the XML files directly inside values* dirs, and saves the macros it removes to
     * macroFile for expandMacros.
     */
    static void fixValues(Path res, Path macroFile) throws IOException {
        if (!Files.isDirectory(res)) return;
        StringBuilder macros = new StringBuilder();
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String xml = Files.readString(f), orig = xml;
                xml = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
                xml = FRACTION_DIMEN.matcher(xml).replaceAll("<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                Matcher m = MACRO.matcher(xml);
                while (m.find()) macros.append(m.group(1)).append('\t').append(m.group(2).trim().replace("\n", " ")).append('\n');
                xml = MACRO.matcher(xml).replaceAll("");
                // Declarations of android:lStar are removed entirely rather than just losing their
                // format.
                xml = xml.replaceAll("<attr\\s+name=\"android:lStar\"[^>]*/>", "");
                Matcher a = ANDROID_ATTR_TAG.matcher(xml);
                StringBuilder sb = new StringBuilder();
                while (a.find()) a.appendReplacement(sb, Matcher.quoteReplacement(a.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                a.appendTail(sb);
                xml = sb.toString();
                // A file is written only when a rewrite changed it.
                if (!xml.equals(orig)) Files.writeString(f, xml);
            }
        }
        if (macros.length() > 0) Files.writeString(macroFile, macros);
    }

    /** Writes values/aapt1-ids.xml declaring every @+id/... of the res tree (aapt 1 has no forward references). */
    static void declareIds(Path res, Path valuesDir) throws IOException {
        if (!Files.isDirectory(res)) return;
        // The TreeSet removes duplicates and sorts the names, so the generated file is the same
        // for the same input.
        Set<String> ids = new TreeSet<>();
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = PLUS_ID.matcher(Files.readString(f));
                while (m.find()) ids.add(m.group(1));
            }
        }
        // No file is written when the tree has no @+id, so a caller can test whether the values
        // dir exists.
        if (ids.isEmpty()) return;
        Files.createDirectories(valuesDir);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(valuesDir.resolve("aapt1-ids.xml"), sb.append("</resources>\n"));
    }

    static void expandMacros(Path res, Map<String, String> macros) throws IOException {
        if (!Files.isDirectory(res) || macros.isEmpty()) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String xml = Files.readString(f);
                if (!xml.contains("@macro/")) continue;
                // Several passes expand macros whose values name other macros: if @macro/a is
                // "@macro/b", the first pass gives @macro/b and the second its value. After 10
                // passes any references left stay as they are.
                for (int depth = 0; depth < 10 && xml.contains("@macro/"); depth++) {
                    Matcher m = MACRO_REF.matcher(xml);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        String v = macros.get(m.group(1));
                        // A reference to a macro no AAR defines stops the build, naming the file.
                        if (v == null) throw new IllegalStateException("undefined macro " + m.group() + " in " + f);
                        m.appendReplacement(sb, Matcher.quoteReplacement(v));
                    }
                    m.appendTail(sb);
                    xml = sb.toString();
                }
                Files.writeString(f, xml);
            }
        }
    }

    /** Dependents before dependencies (aapt: the first -S that has a resource wins), stable otherwise. */
    static List<Aar> order(List<Aar> aars) {
        Map<String, Aar> byGa = new LinkedHashMap<>();
        for (Aar x : aars) byGa.put(x.ga(), x);
        Map<Aar, Integer> indeg = new LinkedHashMap<>();
        for (Aar x : aars) indeg.putIfAbsent(x, 0);
        for (Aar x : aars) for (String d : x.deps) { Aar y = byGa.get(d); if (y != null && y != x) indeg.merge(y, 1, Integer::sum); }
        List<Aar> out = new ArrayList<>();
        Deque<Aar> ready = new ArrayDeque<>();
        // Seeded in input order through the LinkedHashMap, so ties keep the sorted discovery
        // order. Example: A depends on B and B on C; only A starts at 0, and the output is A, B,
        // C.
        indeg.forEach((k, v) -> { if (v == 0) ready.add(k); });
        while (!ready.isEmpty()) {
            Aar x = ready.poll(); out.add(x);
            for (String d : x.deps) { Aar y = byGa.get(d); if (y != null && y != x && indeg.merge(y, -1, Integer::sum) == 0) ready.add(y); }
        }
        // AARs in a cycle never reach in-degree 0; they are appended in input order.
        for (Aar x : aars) if (!out.contains(x)) out.add(x);   // cycles: keep going
        return out;
    }

    static void runAapt(String aapt, Path framework, List<Aar> aars) throws Exception {
        Path androidDir = build.resolve("android"), rDir = build.resolve("generated-sources/r");
        Path apk = androidDir.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        // Files whose modification times decide whether aapt must run again; an AAR's .exploded
        // stamp stands for its res and assets.
        List<Path> inputs = new ArrayList<>(List.of(manifest, appRes));
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", framework.toString(), "-S", appRes.toString()));
        // The app's @+id declarations go into a separate tree in the build dir, so the source res
        // is never modified.
        Path appIds = androidDir.resolve("app-ids/res");
        deleteTree(appIds);
        declareIds(appRes, appIds.resolve("values"));
        // declareIds creates this dir only when the app has an @+id, so -S is added only then; app
        // res comes first so it wins over the AARs.
        if (Files.isDirectory(appIds)) { cmd.add("-S"); cmd.add(appIds.toString()); }
        for (Aar x : aars) {
            Path res = x.dir.resolve("res");
            if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); inputs.add(x.dir.resolve(".exploded")); }
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); inputs.add(assets); }
        for (Aar x : aars) {    // every AAR's assets join the app's, as the Android build merges them (aapt: the first -A wins)
            Path a = x.dir.resolve("assets");
            if (Files.isDirectory(a)) { cmd.add("-A"); cmd.add(a.toString()); inputs.add(x.dir.resolve(".exploded")); }
        }
        String appPkg = packageOf(manifest);
        // -J receives the app's R.java, --output-text-symbols puts R.txt in androidDir (read by
        // writeLibraryRClasses), and -F names the apk.
        cmd.addAll(List.of("-J", rDir.toString(), "--output-text-symbols", androidDir.toString(), "-F", apk.toString()));
        Path cmdFile = androidDir.resolve("aapt-command.txt");
        String cmdLine = String.join(" ", cmd);
        // aapt is skipped only when the same command line was last run successfully and the apk is
        // newer than every input file; the command check catches an AAR that was added, removed or
        // moved in order.
        if (Files.exists(apk) && Files.exists(cmdFile) && Files.readString(cmdFile).equals(cmdLine)
                && newest(inputs) < Files.getLastModifiedTime(apk).toMillis()) {
            System.out.println("[android-prebuild] resources up to date");
            return;
        }
        // Cleared so R.java files of packages no longer produced do not stay behind.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Files.createDirectories(androidDir);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so aapt cannot block on a full pipe; stderr is merged
        // into it.
        String out = new String(p.getInputStream().readAllBytes());
        int rc = p.waitFor();
        if (!out.isBlank()) System.out.print(out.lines().map(l -> "[aapt] " + l + "\n").collect(Collectors.joining()));
        // A failed run deletes the apk, so the next run's up-to-date check cannot pass.
        if (rc != 0 || !Files.exists(apk)) { Files.deleteIfExists(apk); throw new IllegalStateException("aapt failed (" + rc + "): " + cmdLine); }
        // Copied next to the apk, where writeTestConfig points the test configuration.
        Files.copy(manifest, androidDir.resolve("AndroidManifest.xml"), StandardCopyOption.REPLACE_EXISTING);
        writeLibraryRClasses(androidDir.resolve("R.txt"), rDir, build.resolve("generated-test-sources/r"), aars, appPkg);
        // The app's code also reads its resources through the R classes of its own modules (core, app) and the bundled PDF SDK.
        String appR = Files.readString(rDir.resolve(appPkg.replace('.', '/')).resolve("R.java"));
        for (String pkg : List.of("com.dorderio.core", "com.dorderio.app", "com.pspdfkit")) {
            Path copy = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(copy.getParent());
            Files.writeString(copy, appR.replaceFirst("package " + Pattern.quote(appPkg) + ";", "package " + pkg + ";"));
        }
        // Written last, so the command is recorded only after a successful link.
        Files.writeString(cmdFile, cmdLine);
    }

    /**
     * Like AGP: each library's R class holds the symbols of its own R.txt, with the values the app link
     * gave them (the app's R.txt).  Much smaller than aapt --extra-packages, which copies every symbol
     * of the app into every library package.
     */
    static void writeLibraryRClasses(Path appRTxt, Path rDir, Path testRDir, List<Aar> aars, String appPkg) throws IOException {
        // Only the test dir is cleared here; runAapt has already cleared rDir.
        deleteTree(testRDir);
        Map<String, String> values = new HashMap<>();       // "class name" -> "int 0x7f..." / "int[] { ... }"
        for (String l : Files.readAllLines(appRTxt)) {
            // A line such as "int string title 0x7f0e001b" becomes key "string title" and value
            // "int 0x7f0e001b". The limit of 4 keeps an int[] value's "{ ... }" whole.
            String[] w = l.split(" ", 4);
            if (w.length == 4) values.put(w[1] + " " + w[2], w[0] + " " + w[3]);
        }
        // Holds the app package from the start, since the app's R.java already covers it. A
        // package shared by several AARs is written once, by the first in order.
        Set<String> done = new HashSet<>(List.of(appPkg));
        List<String> missing = new ArrayList<>();
        for (Aar x : aars) {
            if (!x.hasR || !done.add(x.pkg)) continue;
            // The TreeMap sorts the nested classes by name.
            Map<String, List<String>> classes = new TreeMap<>();
            for (String l : Files.readAllLines(x.dir.resolve("R.txt"))) {
                String[] w = l.split(" ", 4);
                if (w.length < 4) continue;
                String v = values.get(w[1] + " " + w[2]);
                // A symbol the link did not produce is still declared, so code that names it
                // compiles: 0 for int, "{ }" for int[].
                if (v == null) { missing.add(x.artifact + ":" + w[1] + "/" + w[2]); v = w[0] + " " + (w[0].equals("int[]") ? "{ }" : "0"); }
                String type = v.substring(0, v.indexOf(' ')), value = v.substring(v.indexOf(' ') + 1);
                classes.computeIfAbsent(w[1], k -> new ArrayList<>()).add(type.equals("int[]")
                        ? "    public static final int[] " + w[2] + " = " + value + ";"
                        : "    public static final int " + w[2] + " = " + value + ";");
            }
            StringBuilder sb = new StringBuilder("/* Generated by AndroidPrebuild from " + x.ga() + " R.txt and the app's R.txt. */\n")
                    .append("package ").append(x.pkg).append(";\n\npublic final class R {\n  private R() {}\n");
            classes.forEach((cls, fields) -> {
                sb.append("  public static final class ").append(cls).append(" {\n  private ").append(cls).append("() {}\n");
                // distinct drops a line that repeats exactly.
                fields.stream().distinct().forEach(f -> sb.append("  ").append(f).append('\n'));
                sb.append("  }\n");
            });
            // A test-scope AAR's R class goes to the test sources dir.
            Path out = (x.scope.equals("main") ? rDir : testRDir).resolve(x.pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n"));
        }
        // The message shows only the first four missing symbols, after the total count.
        if (!missing.isEmpty()) System.out.println("[android-prebuild] " + missing.size() + " symbols of library R.txt files are absent "
                + "from the linked resources (older transitive versions; set to 0): " + missing.subList(0, Math.min(4, missing.size())) + " ...");
    }

    /**
     * Runs on every build, including when aapt was skipped; it points Robolectric at the manifest
     * copy and apk that runAapt leaves in the android dir.
     */
    static void writeTestConfig(Path testClasses) throws IOException {
        Path androidDir = build.resolve("android");
        Path f = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "android_merged_manifest=" + androidDir.resolve("AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + androidDir.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + packageOf(base.resolve("src/main/AndroidManifest.xml")) + "\n");
    }

    static String packageOf(Path manifest) throws IOException {
        // The first package="..." attribute in the manifest text; unlike explode, a manifest with
        // no package is an error here.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /**
     * The latest modification time of any file or dir under the given paths; missing paths are
     * skipped, and the result is 0 when none exist.
     */
    static long newest(List<Path> paths) throws IOException {
        long max = 0;
        for (Path p : paths) {
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path q : (Iterable<Path>) s::iterator) max = Math.max(max, Files.getLastModifiedTime(q).toMillis());
            }
        }
        return max;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // In reverse order a child path sorts before its parent, so each dir is empty when it is
        // deleted.
        try (Stream<Path> s = Files.walk(p)) { for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q); }
    }
}
