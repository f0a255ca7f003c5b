// Build helper run by exec-maven-plugin before compiling (JDK source launcher, no dependencies).
// Lays out target/src-main: a tree of symbolic links to every file under src/main/java except the
// first-commit files that build/not-in-build.txt names (one path a line, relative to src/main/java;
// '#' starts a comment). Kotlin and Java both compile from that tree, so the list is the one place
// that says which files are not in the build yet.
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

public class SourceSet {
    public static void main(String[] args) throws IOException {
        // The root is made absolute so the walked paths, which become the link targets, resolve
        // from inside the output tree.
        Path src = Paths.get(args[0]).toAbsolutePath(), list = Paths.get(args[1]), out = Paths.get(args[2]);
        // Text from the first '#' is cut and blanks trimmed, so "x/A.kt  # later" becomes
        // "x/A.kt"; empty lines are dropped and repeats merge.
        Set<String> excluded = Files.readAllLines(list).stream().map(l -> l.replaceFirst("#.*", "").trim())
                .filter(l -> !l.isEmpty()).collect(Collectors.toCollection(TreeSet::new));
        if (Files.exists(out)) try (Stream<Path> s = Files.walk(out)) {
            // Reverse order empties each directory before deleting it; walk does not follow links,
            // so the sources stay.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        int linked = 0;
        for (Path f : files) {
            String rel = src.relativize(f).toString().replace('\\', '/');
            // remove succeeds once per listed path, so what remains afterwards names no file under
            // the root and fails the build below.
            if (excluded.remove(rel)) continue;
            Path link = out.resolve(rel);
            Files.createDirectories(link.getParent());
            Files.createSymbolicLink(link, f);
            linked++;
        }
        if (!excluded.isEmpty()) throw new IllegalStateException("not-in-build.txt names missing files: " + excluded);
        System.out.printf("[source-set] %d files linked into %s%n", linked, out);
    }
}
