/*
 * Tests the generator by running its main entry points with stdout captured: a properties file
 * gives a seed and a FILE spec of (size count) groups, and a parenthesised nested list becomes a
 * subdirectory. The same seed must give two trees that FileEq finds identical, and a rerun must
 * replace what was already there. The parser, the walker and the chunked writer are also checked
 * on their own.
 */
import java.io.ByteArrayOutputStream
import java.nio.file.{Files, Path}
import org.junit.Assert._
import org.junit.{Rule, Test}
import org.junit.rules.TemporaryFolder
import scala.jdk.CollectionConverters._
import scala.util.Random

class DataGenerationTest {
    val tmp = TemporaryFolder()
    @Rule def tmpRule: TemporaryFolder = tmp

    /**
     * Captures everything main prints through Console so tests can assert on it; FileEq printing
     * an empty string means it found no differences.
     */
    def run(main: Array[String] => Unit, args: String*): String = {
        val out = ByteArrayOutputStream()
        Console.withOut(out) { main(args.toArray) }
        out.toString
    }

    def children(dir: Path): List[Path] = {
        val list = Files.list(dir)
        // Closes the directory stream even if iteration fails, since Files.list keeps it open
        // until closed.
        try list.iterator.asScala.toList finally list.close()
    }

    @Test def writesTheConfiguredTreeTheSameForOneSeed(): Unit = {
        val config = tmp.newFile("gen.properties").toPath
        // The expected tree: "(3 2)" makes two 3-byte files at the root, and "((5 1))" makes one
        // subdirectory holding one 5-byte file.
        Files.writeString(config, "RANDOM_SEED=7\nFILE=(3 2) ((5 1))\n")
        val first = tmp.getRoot.toPath.resolve("first")
        val second = tmp.getRoot.toPath.resolve("second")
        run(DataGeneration.main, config.toString, first.toString)
        run(DataGeneration.main, config.toString, second.toString)

        val (dirs, files) = children(first).partition(Files.isDirectory(_))
        assertEquals(List(3L, 3L), files.map(Files.size))
        assertEquals(1, dirs.size)
        assertEquals(List(5L), children(dirs.head).map(Files.size))
        assertTrue(files.forall(_.getFileName.toString.matches("[0-9a-f]{32}")))
        assertEquals("", run(FileEq.main, first.toString, second.toString))
    }

    @Test def rewritesAnExistingRootWithTheSameSeed(): Unit = {
        val config = tmp.newFile("again.properties").toPath
        val root = tmp.getRoot.toPath.resolve("root")
        // The first run leaves a 10-byte file; the second run must remove it, so only a single
        // 3-byte file remains.
        Files.writeString(config, "RANDOM_SEED=7\nFILE=(10 1) ((5 1))\n")
        run(DataGeneration.main, config.toString, root.toString)
        Files.writeString(config, "RANDOM_SEED=7\nFILE=(3 1) ((5 1))\n")
        run(DataGeneration.main, config.toString, root.toString)

        val (dirs, files) = children(root).partition(Files.isDirectory(_))
        assertEquals(List(3L), files.map(Files.size))
        assertEquals(List(5L), children(dirs.head).map(Files.size))
    }

    @Test def parsesGroupsNestingAndEmptyGroups(): Unit = {
        import FileMeta._
        assertEquals(
            Directory(List(Multiple(12, 3), Directory(List(Multiple(4, 1), Multiple(5, 2))))),
            parse("(12 3) ((4 1) (5 2))"))
        // An empty group parses to the marker Multiple(-1, -1) instead of failing; walkWrite later
        // reports it as invalid and skips it.
        assertEquals(Directory(List(Multiple(-1, -1))), parse("()"))
        assertThrows(classOf[RuntimeException], () => parse("(1 2"))
        assertThrows(classOf[RuntimeException], () => parse("(1 x)"))
    }

    @Test def walkWriteSkipsAnEmptyGroup(): Unit = {
        val root = tmp.newFolder().toPath
        val printed = run(_ => walkWrite(root, parse("() (2 1)"), Random(1)))
        assertTrue(printed.contains("Invalid input: Multiple(-1,-1)"))
        assertEquals(List(2L), children(root).map(Files.size))
    }

    @Test def fileRandomWriteWritesExactlyTheSizeAcrossChunks(): Unit = {
        val path = tmp.getRoot.toPath.resolve("big")
        // One byte past 64 MiB, so the size matches only if the final partial piece is written
        // too.
        val size = 64L * 1024 * 1024 + 1
        fileRandomWrite(path, size, Random(1), debug = false)
        assertEquals(size, Files.size(path))
    }
}
