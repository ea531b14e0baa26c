package testsupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.tar.TarConstants;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;

/** Package master folders and workspaces for the tests, made while they run. */
public final class Fixtures {
    public static final String PLATFORM = "RHEL5_64";

    private Fixtures() {
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * A tar archive of names and texts, each text's characters taken as bytes (ISO-8859-1); a text
     * starting with "->" makes a symbolic link to the rest of it.
     */
    public static void tar(File file, int mode, String... namesAndTexts) throws IOException {
        try (TarOutputStream out = new TarOutputStream(new FileOutputStream(file))) {
            out.setLongFileMode(TarOutputStream.LONGFILE_GNU);
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                String text = namesAndTexts[i + 1];
                TarEntry entry;
                if (text.startsWith("->")) {
                    entry = new TarEntry(namesAndTexts[i], TarConstants.LF_SYMLINK);
                    entry.setLinkName(text.substring(2));
                    out.putNextEntry(entry);
                } else {
                    byte[] data = text.getBytes(StandardCharsets.ISO_8859_1);
                    entry = new TarEntry(namesAndTexts[i]);
                    entry.setMode(mode);
                    entry.setSize(data.length);
                    out.putNextEntry(entry);
                    out.write(data);
                }
                out.closeEntry();
            }
        }
    }

    /**
     * The package master's objects for NAME at VERSION: its Config (a javalibrary target named
     * after the package), the component list [lib, bin, private] of DEV.STD.PTHREAD with a tar for
     * each, and the generic-flavor src tar.
     */
    public static void packageObjects(File master, String name, String version) throws IOException {
        String prefix = name + "-" + version + "-" + PLATFORM;
        String jar = name.toLowerCase();
        write(new File(master, prefix + "-Config"), "package." + name + " = { interfaces = (1.0);\n"
                + "  targets = { " + jar + " = { type = javalibrary; }; }; };\n");
        write(new File(master, prefix + "-DEV.STD.PTHREAD"), "[\"lib\", \"bin\", \"share\", \"private\"]");
        tar(new File(master, prefix + "-DEV.STD.PTHREAD-lib.tar"), 0644, "lib/" + jar + ".jar", "jar of " + name);
        tar(new File(master, prefix + "-DEV.STD.PTHREAD-bin.tar"), 0755, "bin/run", "#!/bin/sh\n");
        tar(new File(master, prefix + "-DEV.STD.PTHREAD-share.tar"), 0644, "share/doc", "doc");
        tar(new File(master, prefix + "-DEV.STD.PTHREAD-private.tar"), 0644, "private/notes", "x");
        tar(new File(master, prefix + "-generic-flavor-src.tar"), 0644, "src/Main.java", "class Main {}");
    }

    /**
     * A workspace under root whose version set "live" lists BAR-1.0 at 1.0.5.0 and Foo-1.0, with
     * master as its package master; packageInfo overrides Baz-1.0 with "." and adds baseExtra to its
     * base map. Package Foo (depending on BAR-1.0) and Baz sit in src/, their builds in build/.
     *
     * @return the directory of package Foo
     */
    public static File workspace(File root, URL master, String bar, String baseExtra) throws IOException {
        write(new File(root, "release-info/versionSets/live"), "versionSet.live = {\n"
                + "  packageMasterOverride = " + master + ";\n"
                + "  packages = { " + bar + "-1.0 = 1.0.5.0; Foo-1.0 = 1.0.1.0; };\n};\n");
        write(new File(root, "packageInfo"), "base = { versionSet = live; " + baseExtra + " };\n"
                + "packages = { Baz-1.0 = .; };\n");
        write(new File(root, "src/Foo/Config"), "package.Foo = { interfaces = (1.0);\n"
                + "  dependencies = { 1.0 = { " + bar + " = 1.0; }; };\n"
                + "  targets = { foo = { type = javalibrary; }; }; };\n");
        write(new File(root, "src/Baz/Config"), "package.Baz = { interfaces = (1.0);\n"
                + "  targets = { baz = { type = javalibrary; }; }; };\n");
        write(new File(root, "build/Foo-1.0/build/lib/foo.jar"), "foo");
        write(new File(root, "build/Baz-1.0/build/lib/baz.jar"), "baz");
        return new File(root, "src/Foo");
    }
}
